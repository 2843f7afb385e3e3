/*
 * One row for the currency spinner: an id and the name that CustomAdapter shows.
 */
package com.midazo.fafa777.adapter

class UserModel(val id: String, val name: String)
