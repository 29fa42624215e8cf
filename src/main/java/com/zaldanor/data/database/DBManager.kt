/*
 * Lazily opens one Room database file and its UserDao behind a synchronized singleton, building
 * the database on first userDao access with the application instance as context.
 */
package com.zaldanor.data.database

import androidx.room.Room
import com.zaldanor.base.BaseApplication
import com.zaldanor.data.database.dao.UserDao

class DBManager private constructor() {

    private val database by lazy {
        Room.databaseBuilder(BaseApplication.getInstance(), AppDatabase::class.java, "picturefish.db")
            .build()
    }

    val userDao: UserDao by lazy { database.userDao() }

    companion object {
        val instance: DBManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DBManager()
        }
    }
}
