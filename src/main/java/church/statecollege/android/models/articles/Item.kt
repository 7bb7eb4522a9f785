/*
 * Holds one article record as plain immutable values, with a nested category and author; every
 * field may be null.
 */
package church.statecollege.android.models.articles

/**
 * Counts, sizes, dates and flags such as hits, imageWidth, created and featured are kept as
 * nullable strings, so callers must null-check and parse them.
 */
data class Item(
	val id: String?,
	val title: String?,
	val alias: String?,
	val link: String?,
	val catid: String?,
	val introtext: String?,
	val fulltext: String?,
	val extra_fields: String?,
	val created: String?,
	val created_by_alias: String?,
	val modified: String?,
	val featured: String?,
	val image: String?,
	val imageWidth: String?,
	val image_caption: String?,
	val image_credits: String?,
	val imageXSmall: String?,
	val imageSmall: String?,
	val imageMedium: String?,
	val imageLarge: String?,
	val imageXLarge: String?,
	val video: String?,
	val video_caption: String?,
	val video_credits: String?,
	val gallery: String?,
	val hits: String?,
	val category: Category?,
	val author: Author?,
	val language: String?
)
