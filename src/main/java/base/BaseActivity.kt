package base

import androidx.appcompat.app.AppCompatActivity

/** Base of the screens outside the session-aware ui set (splash, report viewer). */
open class BaseActivity : AppCompatActivity()
