/*
 * Declares the Room database that stores Interaction rows and gives callers an InteractionDao to
 * reach them.
 */
package com.daldedex.novid.local.interaction

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.interaction.Interaction
import app.data.interaction.InteractionDao

@Database(entities = [Interaction::class], version = 1, exportSchema = false)
abstract class InteractionDatabase : RoomDatabase() {
    abstract fun interactionDao(): InteractionDao
}
