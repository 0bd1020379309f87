package com.xl.permission.def;

import android.content.Context;

import com.xl.permission.Rationale;
import com.xl.permission.RequestExecutor;

import java.util.List;

/**
 * For requests the game (C#) makes: the game explains the permissions itself before it asks, so
 * the request goes on at once.
 */
public class UnityRationale implements Rationale {

    @Override
    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
        executor.execute();
    }
}
