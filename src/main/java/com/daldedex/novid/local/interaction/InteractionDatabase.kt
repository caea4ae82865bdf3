package com.daldedex.novid.local.interaction

import androidx.room.RoomDatabase
import app.data.interaction.InteractionDao

/**
 * Abstract; a concrete subclass supplies interactionDao(), the only way callers reach stored rows.
 */
abstract class InteractionDatabase : RoomDatabase() {
    abstract fun interactionDao(): InteractionDao
}
