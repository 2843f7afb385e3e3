// Stand-in for the app's outside hosts, which can't be had here: its back end (api.backend.example,
// api.service.example, api.gaming.example, all index.php?page=... form posts) and api.ipify.org.
// A small proxy server on this machine: the JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port)
// send the app's requests to it, so the code's URLs stay as they are; HTTPS comes as CONNECT and is
// answered with the certificate of the key store that the run names (javax.net.ssl.keyStore), made for these hosts.
// It keeps accounts and sessions while it runs, and holds the private half of GlobalVariable.pubKey.
package stubs

import java.io.InputStream
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

object BackEnd {

    class Account(val userId: String, val password: String, val bankAccount: String, val email: String, val tel: String)

    //private half of GlobalVariable.pubKey (PKCS#8, Base64)
    private const val PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCtTYMnDur5YMPTEC7sc/FI62F3/a7hBmI/3pJBSSNDMRPeAOfVfQnYmg2eOC+gnxA4nl8u7B4F3tstTDCyuRME1Q0ioqmE6NS0JuiofBeFGqULMV0hJEKuUk3wF7Jf6iySphSvVgNfLP7XzkEC75ZolodDOVkC1aZGdLEnbnrTY537NbVuSU+u7d5stNMt24qLfzhi4T+f5PHv43mruqQ/QO6Qo8cUlj4nLc50ZT6r1x33lwAqmQbxvm61k1Sj+l1VzSP4YCLbSMqzmJ6Hqz+dvi4QbKewqa96JPnrVbYkUk/0ysarWxaFBDr1CA/1fr5o/Z3YKHbuBWGvYSIp2uQpVvMKNBWOldLFA7JUhbvsPaW3nOeoHz7gNXP1jtnuJpdA7o0ONS0MP2TyDvbhrTxBZ8M3cWInUxhkWXwEW+KOYbyvS6PvHq7jTnrFQWVhw+dm2116HIvGS43/nKW3V8oow8VELPFROUWPA49c9JNAoG1aeNRDHbCE3EXq7rPxLEsv205LWAoJP6RYpO55e/j7bcpOQB7lIIjSKMkNnt5EsIdJe7rSETdZt3JItFCfLCIOdt0gY1wp56T6s8mzlnwksSk9FHUSltJ6EZ3N+YV9p16JiPPQUTY7cFDOTo6VZDzq4Sw8GObDJ5UcXMo01DtirHGJ3E01fxP1JmSoor2fQiXRnsh5SePsXAVRzNCcSUPUUCCUXnINNEfDeUMJowZzStq7qHXzBPn/VhDMnFVB6N5qFsGlDGl2Gn68gnpaqSDXN5/vyyIf/e9lhHUw+puonIVBuIvCGWvqfIEUttEH+kLlyJYIXafqoDrTnsL3c+STxSS7OiuUDONYNbfzM5M6bMdyuDMF59Kgc8jBDuJRcJO24yLVslFM50EQUPLk8lSGQOO4VpAQdbYXPw6AVAw1vgzACcIQ4Kk1sMm9fxTQaDS9AAvu0zYjAwETbvJhBKAhna3EuP9ddK0doAjDdtqaZM+PuwYsD+GfOUP9C93x/dxNUFhcTmNlxY49Hsx44+jT6y0rPDaHHWTCI7TIgKI3kVSWfOW7GoPAKKWS2rLciskLwWmm9/fB7nL70/KihyW6y8qt1bXN0wn/rxFFShJQueEtMJ04upefNk5Fsm8g8M6gzbsQNQmhyTn/JJ/U76aYHxUhTh7GAV/3d4i2CSEZzSc/oVLZOrnjSkYiPpruvuj0C/nPNtM3m6dbf5/M9hj6SI5YQzYTZQZ4F25YPiCNe/mHaUCjHuVchDr5Ix2GeISsJemcNp5g4WuB3FZ1mSuXBhdGxhJNkF4FELS7jyBWfiqlw1E3T+Otdg+c1R2odB2jwe7gzsXfkcoqUfAyRMXy0MkqtTmCpXQVUJxxISGEqiYYqU/vOI+GHPD4H3UD7jaAHXXXh93IfKUC4KS58rbMAhq6XjGR7DCA0g2z5Tgu9JezUaq/5HyjtuOkK4kuVHqBv2sQfNH+mFfOHhVVRiKki7zIMLLOgsZA1Z60J9XUphsqrnSD+7a2lOL0SrP5hnwgBPKonTsCfd4bZaaTz7Pzst6vOdsxSxVQkWRCK+EyNxnIq66w1NHGvPR="

    private const val DOMAIN = "https://m.portal.example/#https://m.portal-alt.example/"
    val newTab = listOf("live.partner.example", "chat.partner.example")
    const val ANDROID_LINK = "https://download.backend.example/app.apk"

    //the bank table that get_bankinfo serves: currency, currency_name, type
    private val banks = listOf(
        listOf("1", "USD", "2"), listOf("2", "THB", "2"), listOf("3", "USD", "2"),
        listOf("4", "IDR", "1"), listOf("5", "KHR", "2")
    )

    var androidVersion = ""
        private set
    //when set, the back end's pages answer with this body instead (a server's error page), until the next start
    var errorPage: String? = null
    //the addresses it has answered, in order
    val served = CopyOnWriteArrayList<String>()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val sessions = ConcurrentHashMap<String, String>()
    private var server: ServerSocket? = null
    private var acceptor: Thread? = null

    //starts on the port that the proxy settings name, with no accounts and no sessions
    fun start(version: String = "1.0.2") {
        stop()
        androidVersion = version
        errorPage = null
        accounts.clear()
        sessions.clear()
        served.clear()
        val socket = ServerSocket()
        socket.reuseAddress = true
        socket.bind(java.net.InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")))
        server = socket
        acceptor = thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
    }

    fun stop() {
        server?.close()
        acceptor?.join()
        server = null
    }

    //reads a login token as the app sends it (keys, secretToken)
    fun decrypt(keys: String): String {
        val bytes = Base64.getMimeDecoder().decode(keys.replace(".", "+").replace("_", "/").replace("-", "="))
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, key)
        return String(cipher.doFinal(bytes), Charsets.UTF_8)
    }

    private fun serve(client: Socket) {
        val (method, target, body) = readRequest(client.getInputStream()) ?: return
        if (method == "CONNECT") {
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            val ssl = SSLContext.getDefault().socketFactory.createSocket(client, null, client.port, true) as SSLSocket
            ssl.useClientMode = false
            ssl.use {
                val (_, path, content) = readRequest(it.inputStream) ?: return
                respond(it.outputStream, answer("https://" + target.substringBefore(":") + path, form(content), client))
            }
            return
        }
        respond(client.getOutputStream(), answer(target, form(body), client))
    }

    private fun form(body: String) = body.split("&").filter { it.contains("=") }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun readRequest(input: InputStream): Triple<String, String, String>? {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val c = input.read()
            if (c < 0) return null
            head.append(c.toChar())
        }
        val lines = head.lines()
        val length = lines.firstOrNull { it.startsWith("Content-Length:", true) }?.substringAfter(":")?.trim()?.toInt() ?: 0
        val body = ByteArray(length)
        var read = 0
        while (read < length) read += input.read(body, read, length - read)
        val (method, target) = lines[0].split(" ")
        return Triple(method, target, String(body, Charsets.UTF_8))
    }

    private fun respond(out: OutputStream, json: String?) {
        val body = (json ?: "").toByteArray()
        val status = if (json == null) "404 Not Found" else "200 OK"
        out.write(("HTTP/1.1 $status\r\nContent-Type: application/json\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n").toByteArray())
        out.write(body)
        out.flush()
    }

    private fun answer(target: String, form: Map<String, String>, client: Socket): String? {
        println("BackEnd: $target")
        served.add(target)
        val uri = URI(target)
        if (uri.host == "api.ipify.org") return """{"ip":"${client.inetAddress.hostAddress}"}"""
        if (uri.host !in listOf("api.backend.example", "api.service.example", "api.gaming.example")) return null
        // The error page goes out with status 200 and a JSON content type. A real gateway error
        // page carries an error status such as 502, so here the app only ever gets a successful
        // response with an unreadable body.
        errorPage?.let { return it }
        return when (uri.query?.substringAfter("page=")?.substringBefore("&")) {
            "app_info" -> appInfo()
            "get_bankinfo" -> bankInfo()
            "signup_submitter" -> signUp(form)
            "login_submitter" -> login(form)
            "credit_submitter" -> credit(form)
            else -> null
        }
    }

    private fun appInfo() = """{"code":"1","data":{"android_version":"$androidVersion","android_link":"$ANDROID_LINK",""" +
        """"new_tab":[${newTab.joinToString(",") { "\"$it\"" }}],"domain":"$DOMAIN"}}"""

    private fun bankInfo() = """{"code":"1","data":[""" + banks.joinToString(",") { (id, name, type) ->
        """{"currency":"$id","currency_name":"$name","type":"$type"}"""
    } + "]}"

    private fun code(code: String) = """{"code":"$code"}"""

    private val plainName = Regex("[A-Za-z0-9]+")

    fun signUp(form: Map<String, String>): String {
        val name = form["useracc"].orEmpty()
        val bank = form["bankaccount"].orEmpty()
        val email = form["email"].orEmpty()
        val tel = form["tel"].orEmpty()
        if (name.isEmpty() || form["password"].isNullOrEmpty() || banks.none { it[0] == form["currency"] }) return code("-3")
        if (!plainName.matches(name)) return code("-1")
        if (!tel.all { it.isDigit() }) return code("-12")
        synchronized(accounts) {
            return when {
                accounts.containsKey(name) -> code("-4")
                accounts.values.any { it.bankAccount == bank } -> code("-5")
                accounts.values.any { it.tel == tel } -> code("-6")
                accounts.values.any { it.email == email } -> code("-11")
                else -> {
                    accounts[name] = Account((accounts.size + 1).toString(), form["password"]!!, bank, email, tel)
                    code("1")
                }
            }
        }
    }

    private fun login(form: Map<String, String>): String {
        val name = form["username"].orEmpty()
        val password = form["password"].orEmpty()
        if (name.isEmpty() || password.isEmpty()) return code("-3")
        if (!plainName.matches(name)) return code("-1")
        val account = accounts[name]
        if (account == null || account.password != password) return code("-2")
        //one session an account: a new login ends the one before
        val session = UUID.randomUUID().toString().replace("-", "")
        sessions.values.remove(account.userId)
        sessions[session] = account.userId
        return """{"code":"1","data":{"session_id":"$session","user_id":"${account.userId}"}}"""
    }

    private fun credit(form: Map<String, String>) =
        code(if (form["session_id"]?.let { sessions[it] } == form["user_id"] && form["user_id"] != null) "1" else "0")
}
