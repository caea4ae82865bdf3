package com.daldedex.novid.local.velvazo

import androidx.room.Database
import androidx.room.RoomDatabase
import app.velvazo.store.VelvaZo
import app.velvazo.store.VelvaZoDao

/**
 * Abstract; a concrete subclass supplies velvaZoDao(), the only way callers reach stored rows.
 */
@Database(entities = [VelvaZo::class], version = 1, exportSchema = false)
abstract class VelvaZoDatabase : RoomDatabase() {
    abstract fun velvaZoDao(): VelvaZoDao
}
