/*
 * Builds a fixed in-memory list of magazine releases, each with a localized numbered title, a
 * release date and two web links, one to a PDF and one to a JPG image. getMagazineList first
 * replaces the shared Calendar, then resolves the label text once, then calls getDate for each
 * entry in turn. getDate changes that one Calendar and hands back a new Date, so the entries have
 * to be built one after another. Nothing is downloaded here: the links are only parsed into Uri
 * objects for the caller to use.
 */
package church.statecollege.android.repositories

import android.content.Context
import android.net.Uri
import church.statecollege.android.R
import church.statecollege.android.models.magazine.Magazine
import church.statecollege.android.utils.UtilsHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Repository that builds the list of magazine releases locally.
 */
object MagazineRepository {
    /**
     * Shared by getDate. getMagazineList replaces it on every call, so each release date takes its
     * time of day from the moment of that call.
     */
    private var calendar: Calendar? = Calendar.getInstance()

    /**
     * Sets year and month on the shared calendar, on the first of the month so that a long month's
     * day can't roll into the next; the time it already holds carries over. Month takes Calendar's
     * zero-based constants, e.g. Calendar.MARCH is 2.
     * Calendar.getTime returns a new Date, so later calls do not change dates already returned.
     */
    private fun getDate(year: Int, month: Int): Date? {
        calendar?.set(Calendar.DAY_OF_MONTH, 1)
        calendar?.set(Calendar.YEAR, year)
        calendar?.set(Calendar.MONTH, month)
        // If calendar were null, each safe call would be skipped and null returned. In the shown
        // code getMagazineList always sets a new instance before calling here. With the day
        // already at 1, a call on, say, 31 January at 14:30 with (2007, Calendar.MARCH) yields 1
        // March 2007 14:30 in the device's default time zone.
        return calendar?.time
    }

    /**
     * Rebuilds all sixteen entries on every call, oldest release first. It needs a Context only to
     * look up the localized label, and it does no I/O beyond that lookup.
     */
    fun getMagazineList(applicationContext: Context):List<Magazine>{
        // Resetting here means the dates use the current time rather than a calendar left over
        // from an earlier call.
        calendar = Calendar.getInstance()

        // Looked up once and reused for every title. Each title is this text, a space and the
        // release number, e.g. "Release 1" if the string resolves to "Release".
        val magazineLabelText: String = UtilsHelper.getLocalizedString(applicationContext, R.string.release)
        // A fresh ArrayList per call, returned as a read-only List type. Callers never share the
        // list of an earlier call.
        val magazines: MutableList<Magazine> = ArrayList()

        // Each getDate call runs while its Magazine is being built, before the next entry's call.
        // Because every call turns the shared Calendar's state into a separate Date, this entry
        // keeps March 2007 even after later calls move the Calendar to other months.
        magazines.add(
            Magazine("$magazineLabelText 1",
                getDate(2007, Calendar.MARCH),
                Uri.parse("https://www.parish.example/images/Pearl/01.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/01.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 2",
                getDate(2007, Calendar.MAY),
                Uri.parse("https://www.parish.example/images/Pearl/02.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/02.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 3",
                getDate(2007, Calendar.JUNE),
                Uri.parse("https://www.parish.example/images/Pearl/03.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/03.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 4",
                getDate(2007, Calendar.JULY),
                Uri.parse("https://www.parish.example/images/Pearl/04.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/04.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 5",
                getDate(2007, Calendar.SEPTEMBER),
                Uri.parse("https://www.parish.example/images/Pearl/05.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/05.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 6",
                getDate(2007, Calendar.NOVEMBER),
                Uri.parse("https://www.parish.example/images/Pearl/06.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/06.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 8",
                getDate(2008, Calendar.APRIL),
                Uri.parse("https://www.parish.example/images/Pearl/8.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/08.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 9",
                getDate(2008, Calendar.JULY),
                Uri.parse("https://www.parish.example/images/Pearl/9.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/09.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 10",
                getDate(2008, Calendar.NOVEMBER),
                Uri.parse("https://www.parish.example/images/Pearl/10.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/10.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 11",
                getDate(2008, Calendar.DECEMBER),
                Uri.parse("https://www.parish.example/images/Pearl/11.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/11.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 12",
                getDate(2009, Calendar.MARCH),
                Uri.parse("https://www.parish.example/images/Pearl/12.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/12.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 13",
                getDate(2010, Calendar.MAY),
                Uri.parse("https://www.parish.example/images/Pearl/13.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/13.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 14",
                getDate(2010, Calendar.JUNE),
                Uri.parse("https://www.parish.example/images/Pearl/14.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/14.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 15",
                getDate(2010, Calendar.DECEMBER),
                Uri.parse("https://www.parish.example/images/Pearl/15.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/15.jpg")
            )
        )
        magazines.add(
            Magazine("$magazineLabelText 16",
                getDate(2011, Calendar.OCTOBER),
                Uri.parse("https://www.parish.example/images/Pearl/16.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/16.jpg")
            )
        )
        // This is the last entry, so the list ends with the December 2011 release.
        magazines.add(
            Magazine("$magazineLabelText 17",
                getDate(2011, Calendar.DECEMBER),
                Uri.parse("https://www.parish.example/images/Pearl/17.pdf"),
                Uri.parse("https://www.parish.example/images/Pearl/17.jpg")
            )
        )

       // The caller receives the entries in insertion order, which is also date order.
       return  magazines
    }
}
