/*
 * Gives the whole app one Room database named "app_database", with access to its three DAOs. The
 * abstract DAO getters are implemented by AppRoomDatabase_Impl, which Room.databaseBuilder
 * instantiates.
 */
package com.velritro.android.Structure;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.velritro.android.Structure.VelriTroContentGroup.contentData.ContentDataDAO;
import com.velritro.android.Structure.VelriTroContentGroup.groupData.GroupDataDAO;
import com.velritro.android.Structure.allClipContent.GetClipContentAllDAO;

public abstract class AppRoomDatabase extends RoomDatabase {
    public abstract GetClipContentAllDAO clipContentAllDAO();
    public abstract GroupDataDAO groupDataDAO();
    public abstract ContentDataDAO contentDataDAO();
    /**
     * Volatile, so a thread that sees a non-null value also sees a fully built database.
     */
    private static volatile AppRoomDatabase INSTANCE;

    public static AppRoomDatabase getDatabase(final Context context) {
        // Double-checked locking: only the first callers take the lock, and the inner check stops
        // two threads from each building a database.
        if (INSTANCE == null) {
            synchronized (AppRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so that the singleton holds no Activity; on
                    // a version mismatch, destructive migration drops and recreates the tables
                    // instead of failing.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppRoomDatabase.class, "app_database")
                            .allowMainThreadQueries()      //don't use this in production environment;
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
