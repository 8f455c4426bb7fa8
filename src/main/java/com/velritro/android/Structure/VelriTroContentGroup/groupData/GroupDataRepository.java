/*
 * Connects the group view model to the Room DAO. Reads pass straight through as LiveData. replace
 * and delete each start a new AsyncTask so the blocking DAO write runs on a background thread, not
 * the caller's. Nothing reports completion or failure back, and because execute() uses AsyncTask's
 * serial executor, writes issued one after another run in that order.
 */
package com.velritro.android.Structure.VelriTroContentGroup.groupData;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.velritro.android.Structure.AppRoomDatabase;
import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;

import java.util.List;

public class GroupDataRepository {
    private GroupDataDAO dataDAO;

    public GroupDataRepository(Application application){
        AppRoomDatabase db = AppRoomDatabase.getDatabase(application);
        dataDAO = db.groupDataDAO();
    }

    LiveData<List<GetVelriTroContentGroup.GroupData>> getAllContent(){
        return dataDAO.getAll();
    }

    void replace(GetVelriTroContentGroup.GroupData group){
        // Each call needs a fresh task, because an AsyncTask instance can be executed only once.
        new insertAsyncTask(dataDAO).execute(group);
    }

    void delete(){
        new deleteAllAsyncTask(dataDAO).execute();
    }

    private class deleteAllAsyncTask extends AsyncTask<Void, Void, Void> {
        GroupDataDAO dao;
        deleteAllAsyncTask(GroupDataDAO dataDAO){
            dao = dataDAO;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAll();
            return null;
        }
    }

    private class insertAsyncTask extends AsyncTask<GetVelriTroContentGroup.GroupData,Void,Void>{
        GroupDataDAO dao;
        public insertAsyncTask(GroupDataDAO dataDAO){
            dao = dataDAO;
        }
        @Override
        protected Void doInBackground(GetVelriTroContentGroup.GroupData... groups) {
            // Only groups[0] is written; replace always passes exactly one group.
            dao.replace(groups[0]);
            return null;
        }
    }
}
