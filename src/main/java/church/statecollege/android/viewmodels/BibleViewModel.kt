/*
 * Holds Bible browsing state as LiveData: the book list, the loaded chapter and the requested
 * Bible, book, chapter and verse. getBooks and getChapter call BibleRepository and publish results
 * on success, while errors leave the LiveData untouched. getChapter reads the requested Bible,
 * book and chapter at call time, so they must be set first. setRequestedChapter clamps a chapter
 * using the book list.
 */
package church.statecollege.android.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import church.statecollege.android.callbacks.BibleBooksServiceCallback
import church.statecollege.android.callbacks.BibleRssServiceCallback
import church.statecollege.android.models.BibleType
import church.statecollege.android.models.bible.Books
import church.statecollege.android.models.bible.Chapter
import church.statecollege.android.repositories.BibleRepository
import retrofit2.Call

class BibleViewModel : ViewModel() {

    var booksLiveData = MutableLiveData<Books>()
    var chapterLiveData = MutableLiveData<List<Chapter>>()
    var requestedChapter =  MutableLiveData<Int>()
    var requestedBibleBook = MutableLiveData<Int>()
    var requestedBible = MutableLiveData<String>()
    var requestedVerse = MutableLiveData<Int>()

    fun getBooks(language: String, bibleType: BibleType) {
        BibleRepository.getBibleBooks(language, bibleType, object  : BibleBooksServiceCallback {
            override fun onSuccessfulResponse(books: Books) {
                booksLiveData.value = books
            }

            override fun onFailureResponse(call: Call<Books>, t: Throwable) {

            }

        })
    }

    fun getChapter(language: String) {
        BibleRepository.getChapter(language, object : BibleRssServiceCallback {
            override fun onSuccessfulResponse(chapterList: List<Chapter>) {
                chapterLiveData.value = chapterList
            }

            override fun onFailureResponse(call: Call<List<Chapter>>, t: Throwable) {

            }

        }, requestedBible.value, requestedBibleBook.value, requestedChapter.value)
    }

    fun setRequestedChapter(books: Books?, chapter: Int) {
        // Does nothing until a book is requested; book numbers start at 1, hence the index shift.
        requestedBibleBook.value?.let {
            val bookIndex = it - 1
            // Falls back to 1 when the book list or its entry is missing, so the chapter becomes
            // 1; with maxChapter 50, a request for 60 gives 50.
            val maxChapter = books?.bookList?.get(bookIndex)?.maxChapter ?: 1
            requestedChapter.value = if (chapter >= maxChapter) maxChapter else chapter
        }
    }
}
