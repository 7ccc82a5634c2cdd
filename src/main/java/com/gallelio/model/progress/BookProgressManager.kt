/*
 * Keeps one shared map from book id to progress: adding inserts only unseen ids and updating
 * replaces only known ids, so an id must be added before its updates take effect.
 */
package com.gallelio.model.progress

import kotlin.LazyThreadSafetyMode

class BookProgressManager private constructor() {

    var bookMap: HashMap<String, BookProgressModel> = HashMap()


    fun addBookProgress(progress: BookProgressModel) {
        val bookId = progress.bookId
        // A repeated add is ignored; the first entry stays.
        if (bookMap.containsKey(bookId)) {
            return
        }
        bookMap[bookId!!] = progress
    }

    fun getBookProgress(bookId: String): BookProgressModel? {
        return when (bookMap.containsKey(bookId)) {
            false -> {
                return null
            }
            true -> {
                bookMap[bookId]
            }
        }
    }

    fun updateBookProgress(progress: BookProgressModel) {
        val bookId = progress.bookId
        // Unknown ids are dropped, not inserted.
        if (bookMap.containsKey(bookId)) {
            bookMap[bookId!!] = progress
        }
    }

    companion object {
        /**
         * The synchronized lazy builds a single manager on first access.
         */
        private val manager: BookProgressManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BookProgressManager()
        }

        @get:Synchronized
        val instance: BookProgressManager
            get() = manager
    }

}
