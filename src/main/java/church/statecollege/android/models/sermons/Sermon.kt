/*
 * Immutable record of one sermon that nests Category, Speaker and Series values, with equality and
 * copy covering every field.
 */
package church.statecollege.android.models.sermons

/**
 * Every field accepts null except series, so a Sermon needs a Series; sizes, hits, dates and
 * numbers stay plain strings.
 */
data class Sermon(val id: String?,
                  val title: String?,
                  val alias: String?,
                  val slug: String?,
                  val audiofile: String?,
                  val audiofilesize: String?,
                  val videofile: String?,
                  val videofilesize: String?,
                  val addfile: String?,
                  val addfileDesc: String?,
                  val picture: String?,
                  val hits: String?,
                  val notes: String?,
                  val sermon_date: String?,
                  val sermon_time: String?,
                  val sermon_number: String?,
                  val scripture: String?,
                  val category: Category?,
                  val speaker: Speaker?,
                  val series: Series)
