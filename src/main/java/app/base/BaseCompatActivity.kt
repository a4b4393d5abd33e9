package app.base

import androidx.appcompat.app.AppCompatActivity

/** The base of screens that build their views in onCreate themselves, as the splash screen does. */
open class BaseCompatActivity : AppCompatActivity()
