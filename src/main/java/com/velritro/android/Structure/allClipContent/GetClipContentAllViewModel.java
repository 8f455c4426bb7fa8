/*
 * Gives UI code clip data through an AndroidViewModel that owns one repository, built from the
 * Application, so it outlives configuration changes of a single screen. Each method forwards
 * straight to that repository.
 */
package com.velritro.android.Structure.allClipContent;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class GetClipContentAllViewModel extends AndroidViewModel {
    private GetClipContentAllRepository repository;

    public GetClipContentAllViewModel(@NonNull Application application) {
        super(application);
        repository = new GetClipContentAllRepository(application);
    }

    public LiveData<List<GetClipContentAll.AllClip>> getAll(){
        return repository.getAllClip();
    }

    /**
     * Unlike the other three methods, this one is synchronous, so a main-thread call waits for the
     * database query.
     */
    public GetClipContentAll.AllClip loadClipById(Integer aRelateId){
        return repository.loadClipById(aRelateId);
    }

    public void replace(GetClipContentAll.AllClip clip){
        repository.replace(clip);
    }

    public void deleteAll(){
        repository.deleteAll();
    }

}
