/*
 * Gathers the app's fixed values in one companion object so other code reads them from a single
 * place. These include Google API base URLs, format names, notification channel IDs, notification
 * and request codes, component and view names, extra keys and worker names. Each member is a plain
 * `val`, so it is read through the companion rather than inlined as a `const`.
 */
package church.statecollege.android.utils

class Constants {
    companion object {
        /**
         * `GOOGLE_CALENDAR_URL` and `YOUTUBE_URL` hold the same host and differ only in name.
         */
        val GOOGLE_CALENDAR_URL = "https://www.googleapis.com"
        val YOUTUBE_URL = "https://www.googleapis.com"
        val GOOGLE_MAPS_DIRECTIONS_API= "https://maps.googleapis.com"
        val FORMAT_JSON: String = "json"
        val FORMAT_RAW= "raw"
        val POSITION: String = "POSITION"
        /**
         * The numbered values from here to `VERSE_NOTIFICATION_CHANNEL_ID` run from 316 to 332
         * with no number repeated. Channel IDs are stored as strings, while notification and
         * request codes are stored as Ints.
         */
        val VIDEO_CHANNEL_ID: String = "316"
        val VIDEO_NOTIFICATION_ID: Int = 317
        val VIDEO_PENDING_INTENT_REQUEST_ID: Int = 318
        val BIBLE_SELECTION_RESULT_CODE = 319
        val RADIO_CHANNEL_ID = "320"
        val RADIO_NOTIFICATION_ID = 321
        val AUDIO_PENDING_INTENT_REQUEST_ID = 322
        val RADIO_PENDING_INTENT_REQUEST_ID = 323
        val AUDIO_CHANNEL_ID= "324"
        val AUDIO_NOTIFICATION_ID = 325
        val FIREBASE_MESSAGING_CHANNEL_ID = "326"
        val FIREBASE_PENDING_INTNENT_ID = 327
        val PHONE_CALL_REQUEST_CODE = 328
        val LOCATION_REQUEST_CODE = 329
        val READING_SELECTION_RESULT_CODE = 330
        val READING_NOTIFICATION_CHANNEL_ID = "331"
        val VERSE_NOTIFICATION_CHANNEL_ID = "332"
        val FIREBASE_PUSH_GROUP = "firebase-push"
        val MEDIA_SESSION_TAG = "audio_session"
        val ZEFANIA_BIBLE_OPTION = "com_zefaniabible"
        val ZEFANIA_BIBLE_VIEW_BIBLE_RSS = "biblerss"
        val ZEFANIA_BIBLE_VIEW_BOOKS = "books"
        val ZEFANIA_BIBLE_VIEW_VERSE_RSS = "verserss"
        val ZEFANIA_BIBLE_VIEW_SCRIPTUE = "scripture"
        val ZEFANIA_BIBLE_VIEW_READING_RSS = "readingrss"
        val BIBLE_SELECTION_TAB = "BIBLE_SELECTION_TAB"
        val COM_SERMONSPEAKER = "com_sermonspeaker"
        val SERMONS = "sermons"
        val COM_K2 = "com_k2"
        val ITEM_LIST = "itemlist"
        val CATEGORY = "category"
        /**
         * Each key from here to `ARTICLE_ID` has a value equal to its own constant name, so no two
         * of these keys share a string.
         */
        val VIDEO_POSITION = "VIDEO_POSITION"
        val VIDEO_PLAYLIST_ID = "VIDEO_PLAYLIST_ID"
        val BIBLE_BOOK = "BIBLE_BOOK"
        val BIBLE_CHAPTER = "BIBLE_CHAPTER"
        val BIBLE_VERSE = "BIBLE_VERSE"
        val BIBLE = "BIBLE"
        val BIBLE_READING_PLAN = "BIBLE_READING_PLAN"
        val BIBLE_READING_DAY = "BIBLE_READING_DAY"
        val ARTICLE_POSITION = "ARTICLE_POSITION"
        val ARTICLE_ID = "ARTICLE_ID"
        val VERSE_OF_DAY_NOTIFICATION_WORKER = "verse-of-day-notification-worker"
        val READING_PLAN_NOTIFICATION_WORKER = "reading-notification-worker"
    }
}
