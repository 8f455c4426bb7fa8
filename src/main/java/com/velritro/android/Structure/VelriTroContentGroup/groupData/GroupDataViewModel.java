/*
 * Hands group data to UI code through an AndroidViewModel that owns one repository built from the
 * Application. Every method forwards straight to that repository.
 */
package com.velritro.android.Structure.VelriTroContentGroup.groupData;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;

import java.util.List;

public class GroupDataViewModel extends AndroidViewModel {
    private GroupDataRepository repository;
    public GroupDataViewModel(@NonNull Application application) {
        super(application);
        repository = new GroupDataRepository(application);
    }

    /**
     * Each call yields a newly created LiveData, so observe one instance rather than calling this
     * repeatedly.
     */
    public LiveData<List<GetVelriTroContentGroup.GroupData>> getAll(){return repository.getAllContent();}

    public void replace(GetVelriTroContentGroup.GroupData group){ repository.replace(group); }

    public void deleteAll(){
        repository.delete();
    }
}
