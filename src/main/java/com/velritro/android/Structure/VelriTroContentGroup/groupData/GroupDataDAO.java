/*
 * Declares the three operations the group-data stack needs: a live read of every row, an upsert,
 * and a full wipe.
 */
package com.velritro.android.Structure.VelriTroContentGroup.groupData;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;

import java.util.List;

/**
 * Room data access for GroupData_table; rows come back as GetVelriTroContentGroup.GroupData.
 */
@Dao
public interface GroupDataDAO {
    @Query("SELECT * from GroupData_table")
    LiveData<List<GetVelriTroContentGroup.GroupData>> getAll();

    /**
     * REPLACE removes any row whose key clashes with the new one before inserting, so saving the
     * same groupId twice overwrites instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replace(GetVelriTroContentGroup.GroupData group);

    @Query("DELETE FROM GroupData_table")
    void deleteAll();
}
