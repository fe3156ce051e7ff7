package support

import android.util.Patterns
import java.util.regex.Pattern

/** Input patterns the login forms check while the user types. */
object ValidationPatterns {
    val EMAIL_ADDRESS_PATTERN: Pattern = Patterns.EMAIL_ADDRESS
}
