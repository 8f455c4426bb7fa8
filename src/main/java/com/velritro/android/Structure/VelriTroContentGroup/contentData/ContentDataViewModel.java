/*
 * AndroidViewModel that exposes the cached ContentData list and its write operations to the UI. It
 * builds one repository from the Application and forwards every call to it, and each getAll call
 * returns a new LiveData from the DAO.
 */
package com.velritro.android.Structure.VelriTroContentGroup.contentData;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup.ContentData;

import java.util.List;

public class ContentDataViewModel extends AndroidViewModel {

    ContentDataRepository repository;

    public ContentDataViewModel(Application application) {
        super(application);
        repository = new ContentDataRepository(application);
    }

    public LiveData<List<ContentData>> getAll() {
        return repository.getAllContent();

    }

    public void replace(ContentData content) {
        repository.replace(content);
    }

    public void deleteAll() {
        repository.delete();
    }

}
