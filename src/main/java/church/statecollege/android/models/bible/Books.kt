package church.statecollege.android.models.bible

import com.google.gson.annotations.SerializedName

/**
 * Bible Object
 */
data class Books(
  val type: String?,
  @SerializedName("biblename")
  val bibleName: String?,
  val alias: String?,
  @SerializedName("maxbooks")
  val maxBooks: Int?,
  @SerializedName("book")
  val bookList: List<Book>?
)
