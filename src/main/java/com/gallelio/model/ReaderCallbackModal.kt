/*
 * Builds the event maps sent to JavaScript in one WritableNativeMap that the instance owns. Each
 * getter stamps event_type through setEventType, adds its payload and returns that same map, so
 * fields from earlier calls stay in it.
 */
package com.gallelio.model

import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

class ReaderCallbackModal {
    companion object{
        public enum class CallbackEventType(public val type : String){
            OPEN_BOOK_ERROR("open_book_error"),
            SYNC_BOOK_PROGRESS("sync_book_progress"),
            READER_BOOK_FINISH("read_book_complete")
        }
    }
    var event_type : String? = null
    /**
     * Every getter reuses this map and none replaces it, so keys pile up across calls.
     */
    var callbackModal : WritableNativeMap = WritableNativeMap()

    init {
        // This runs while event_type is still null, so the key exists before any getter sets it.
        callbackModal.putString("event_type", event_type)
    }

    fun getOpenBookErrorCallbackModal(errorInfo : String) : WritableMap?{
        setEventType(CallbackEventType.OPEN_BOOK_ERROR)
        callbackModal.putString("error_info", errorInfo)

        return callbackModal;

    }

    fun getSyncProgressEventCallbackModal(position : ReadPosition) : WritableMap{
        setEventType(CallbackEventType.SYNC_BOOK_PROGRESS)
        val data = WritableNativeMap()
        data.putInt("chapterIndex", position.chapterIndex)
        data.putDouble("chapterProgress", position.chapterProgress)
        callbackModal.putMap("data", data)
        return callbackModal
    }

    private fun setEventType(type : CallbackEventType){
        event_type = type.type
        callbackModal.putString("event_type", event_type)
    }
}
