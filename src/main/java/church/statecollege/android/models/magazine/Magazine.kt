/*
 * Immutable value for one magazine issue; only the release date may be null.
 */
package church.statecollege.android.models.magazine

import android.net.Uri
import java.util.Date

data class Magazine(val title: String,
                    val releaseDate: Date?,
                    val pdfUrl: Uri,
                    val thumnailUrl: Uri)
