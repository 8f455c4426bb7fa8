/*
 * Room queries on ClipsTable: a live list of every clip, a one-shot lookup by ClipID, an upsert
 * and a full wipe.
 */
package com.velritro.android.Structure.allClipContent;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GetClipContentAllDAO {
    @Query("SELECT * from ClipsTable")
    LiveData<List<GetClipContentAll.AllClip>> getAll();

    /**
     * The lookup is not LiveData, so it blocks its caller and returns null when no row has that
     * ClipID.
     */
    @Query("SELECT * from ClipsTable where ClipID = :aRelateId")
    GetClipContentAll.AllClip loadClipById(Integer aRelateId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replace(GetClipContentAll.AllClip clip);

    @Query("DELETE FROM ClipsTable")
    void deleteAll();
}
