/*
 * Reads a React Native map in the constructor into a file path, an optional AES config and a
 * reading position. The init block finds each section by its key and passes nested maps to private
 * parsers, which set the properties. readPosition is always non-null after construction, and
 * aesConfig stays null unless a key is given.
 */
package com.gallelio.model

import com.facebook.react.bridge.ReadableMap
import com.gallelio.AESConfig

class ReactNativeBookModel(map: ReadableMap) {

    var FILE_PATH_KEY = "filepath"


    var filepath: String? = null
    var aesConfig: AESConfig? = null
    var readPosition: ReadPosition? = null

    /**
     * These are declared above init because Kotlin runs initializers in order, and init reads
     * them.
     */
    var AES_INFO_KEY = "aes"
    var AES_KEY = "key"
    var AES_IV = "iv"

    var READ_POSITION_KEY = "position"
    var POSITION_CHAPTER_INDEX = "chapterIndex"
    var POSITION_CHAPTER_HREF = "href"
    var POSITION_CHAPTER_PROGRESS = "chapterProgress"



    init {
        filepath = if(map.hasKey(FILE_PATH_KEY)){
            map.getString(FILE_PATH_KEY)
        }else{
            null
        }

        if (map.hasKey(AES_INFO_KEY)) {
            val aesMap = map.getMap(AES_INFO_KEY)!!
            parseAESConfig(aesMap)
        }

        if(map.hasKey(READ_POSITION_KEY)){
            val positionMap = map.getMap(READ_POSITION_KEY)!!
            parseReadPosition(positionMap)
        }else{
            readPosition = ReadPositionImpl()
        }

    }


    private fun parseAESConfig(aesMap : ReadableMap){
        if(aesMap.hasKey(AES_KEY)){
            // The IV is always an empty string here, and only the key is read from the map.
            aesConfig = AESConfig(aesMap.getString(AES_KEY), "")
        }
    }

    private fun parseReadPosition(map : ReadableMap){
        val readPositionTmp = ReadPositionImpl()
        if(map.hasKey(POSITION_CHAPTER_INDEX)){
            readPositionTmp.chapterIndex = map.getInt(POSITION_CHAPTER_INDEX)
        }else{
            // Absent fields default to index 0 and progress 0.0, while chapterHref keeps whatever
            // ReadPositionImpl sets.
            readPositionTmp.chapterIndex = 0
        }
        if(map.hasKey(POSITION_CHAPTER_PROGRESS)){
            readPositionTmp.chapterProgress = map.getDouble(POSITION_CHAPTER_PROGRESS)
        }else{
            readPositionTmp.chapterProgress = 0.0
        }
        if(map.hasKey(POSITION_CHAPTER_HREF)){
            readPositionTmp.chapterHref = map.getString(POSITION_CHAPTER_HREF)
        }
        readPosition = readPositionTmp
    }

}
