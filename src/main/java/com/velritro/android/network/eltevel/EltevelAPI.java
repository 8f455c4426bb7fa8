/*
 * Runs the two content requests against the clip server, showing a loading dialog while each one
 * is in flight and reporting the result to the APICallBack together with a tag that identifies the
 * request. The constructor registers the object with the given Lifecycle, so ON_DESTROY triggers
 * cancel, which unregisters it and aborts pending calls on its ConnectServer.
 * getVelriTroContentAll also clears the GetClipContentAllViewModel and refills it from the
 * response before reporting. A successful response is passed on as the body re-serialized to JSON;
 * anything else is passed on as an HTTP message or exception text with status false.
 */
package com.velritro.android.network.eltevel;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;

import com.velritro.android.ClassController.dialog.ProgressLoadingDialogFragment;
import com.velritro.android.Structure.VelriTroContentGroup.GetVelriTroContentGroup;
import com.velritro.android.Structure.allClipContent.GetClipContentAll;
import com.velritro.android.Structure.allClipContent.GetClipContentAllViewModel;
import com.velritro.android.network.APICallBack;
import com.velritro.android.network.ConnectServer;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EltevelAPI implements LifecycleObserver {

    /**
     * These values come back as the callback's tag, so one APICallBack can tell the two requests
     * apart.
     */
    public static final int TAG_GET_VELRITRO_CONTENT_GROUP = 1;
    public static final int TAG_GET_VELRITRO_CONTENT_ALL = 2;


    private Context context;
    private ConnectServer connectServer;
    private APICallBack callBack;
    ProgressLoadingDialogFragment progressLoadingDialogFragment;
    private Lifecycle mLifecycle;
    /**
     * Registers with the lifecycle right away; one ConnectServer and one dialog instance are
     * reused by every request this object makes.
     */
    public EltevelAPI(Context context, Lifecycle lifecycle,APICallBack callBack) {
        this.context = context;
        this.mLifecycle = lifecycle;
        this.mLifecycle.addObserver(this);
        this.callBack = callBack;
        this.connectServer = new ConnectServer();
        this.progressLoadingDialogFragment = new ProgressLoadingDialogFragment();
    }

    /**
     * Android lifecycle
     * on lifecycle destroy
     * remove this from Lifecycle observer
     * and cancel pending requests
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void cancel() {
        this.mLifecycle.removeObserver(this);
        connectServer.cancelAllRetrofit();
    }

    /**
     * The loading dialog is shown on the context, and each request builds its service through
     * getEltevelApi. Callbacks arrive asynchronously after enqueue.
     */
    public void getVelriTroContentGroup(){

        if (context==null){
            return;
        }
        progressLoadingDialogFragment.show(context);
        Call<GetVelriTroContentGroup> api = connectServer.getEltevelApi(context).getclipcontentgroup();
        api.enqueue(new Callback<GetVelriTroContentGroup>() {
            @Override
            public void onResponse(Call<GetVelriTroContentGroup> call, Response<GetVelriTroContentGroup> response) {
                progressLoadingDialogFragment.dismiss();
                // Only HTTP 200 counts as success here; any other status, such as 404, reports
                // false with response.message() instead of a body.
                if (response.code() == 200) {
                    callBack.onResult(TAG_GET_VELRITRO_CONTENT_GROUP,response.isSuccessful(),new Gson().toJson(response.body()));
                }else {
                    callBack.onResult(TAG_GET_VELRITRO_CONTENT_GROUP,false,response.message());
                }

            }
            @Override
            public void onFailure(Call<GetVelriTroContentGroup> call, Throwable t) {
                progressLoadingDialogFragment.dismiss();
                callBack.onResult(TAG_GET_VELRITRO_CONTENT_GROUP,false,t.getMessage());
            }

        });
    }




    public void getVelriTroContentAll(){

        if (context==null){
            return;
        }
        // The cast requires the context to be an AppCompatActivity, so the view model is scoped to
        // that activity.
        GetClipContentAllViewModel viewModel = ViewModelProviders.of((AppCompatActivity)
                context).get(GetClipContentAllViewModel.class);
        progressLoadingDialogFragment.show(context);
        Call<GetClipContentAll> api = connectServer.getEltevelApi(context).getclipcardcontentAll();
        api.enqueue(new Callback<GetClipContentAll>(){
            @Override
            public void onResponse(Call<GetClipContentAll> call, final Response<GetClipContentAll> response) {
                if (response.code() == 200) {
                    // The stored clips are cleared before the loop, so after a 200 response the
                    // view model holds only the clips in this response.
                    viewModel.deleteAll();
                    for (GetClipContentAll.AllClip allClip : response.body().allClips) {
                        viewModel.replace(allClip);
                    }
                    callBack.onResult(TAG_GET_VELRITRO_CONTENT_ALL,response.isSuccessful(), new Gson().toJson(response.body()));
                }else {
                    callBack.onResult(TAG_GET_VELRITRO_CONTENT_ALL,false,response.message());
                }
                // On this path the dialog closes after the callback has run, whereas onFailure
                // closes it first.
                progressLoadingDialogFragment.dismiss();
            }

            @Override
            public void onFailure(Call<GetClipContentAll> call, Throwable t) {
                progressLoadingDialogFragment.dismiss();
                callBack.onResult(TAG_GET_VELRITRO_CONTENT_ALL,false,t.getMessage());
                Toast.makeText(context, "onFailure Server", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
