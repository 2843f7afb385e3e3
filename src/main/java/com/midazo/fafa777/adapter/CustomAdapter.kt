package com.midazo.fafa777.adapter

import android.content.Context
import android.widget.ArrayAdapter

//the currency spinner's rows, showing their names
class CustomAdapter(context: Context, list: ArrayList<UserModel>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, list.map { it.name })
