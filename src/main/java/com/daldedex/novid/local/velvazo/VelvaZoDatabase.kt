package com.daldedex.novid.local.velvazo

import androidx.room.RoomDatabase
import app.velvazo.store.VelvaZoDao

/**
 * Abstract; a concrete subclass supplies velvaZoDao(), the only way callers reach stored rows.
 */
abstract class VelvaZoDatabase : RoomDatabase() {
    abstract fun velvaZoDao(): VelvaZoDao
}
