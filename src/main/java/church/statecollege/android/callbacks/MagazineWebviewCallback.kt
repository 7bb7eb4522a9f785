/*
 * Notifies a listener of a click, passing the url as a string.
 */
package church.statecollege.android.callbacks

interface MagazineWebviewCallback {
    fun onClick(url: String)
}
