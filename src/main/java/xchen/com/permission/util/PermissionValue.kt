package xchen.com.permission.util

/** Permission answers the app remembers for this run, read by code that needs the phone state. */
object PermissionValue {
    var phonePermissionAllowed: Boolean = false
}
