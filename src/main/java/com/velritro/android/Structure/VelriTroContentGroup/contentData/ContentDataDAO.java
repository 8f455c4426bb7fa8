/*
 * Data-access contract for cached ContentData rows: replace one row, delete all rows, and observe
 * the full list as LiveData.
 */
package com.velritro.android.Structure.VelriTroContentGroup.contentData;

import androidx.lifecycle.LiveData;

import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup.ContentData;

import java.util.List;

public interface ContentDataDAO {

    public void replace(ContentData content);

    void deleteAll();

    LiveData<List<ContentData>> getAll();
}
