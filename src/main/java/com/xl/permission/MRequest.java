/*
 * Runs one permission request. The caller sets permissions, optional per-permission option flags,
 * a rationale and granted/denied actions through chained setters, then calls start. start finds
 * the missing permissions and either shows the rationale, which resumes through execute or cancel,
 * or asks PermissionActivity to request them. The result returns through
 * onRequestPermissionsResult, which checks again and fires one action. start must run first
 * because it fills mDeniedPermissions, which execute and cancel read. Option strings line up with
 * mPermissions by index, and an option of "0" lets a denied permission be dropped from the denied
 * list.
 */
package com.xl.permission;

import android.support.annotation.NonNull;

import com.xl.permission.checker.DoubleChecker;
import com.xl.permission.checker.PermissionChecker;
import com.xl.permission.checker.StandardChecker;
import com.xl.permission.source.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Request permission.</p>
 */
class MRequest implements Request, RequestExecutor, PermissionActivity.PermissionListener {

    /**
     * Static, so every request shares them. CHECKER does the check before asking in
     * getDeniedPermissions(), and DOUBLE_CHECKER does the recheck after the result comes back.
     */
    private static final PermissionChecker CHECKER = new StandardChecker();
    private static final PermissionChecker DOUBLE_CHECKER = new DoubleChecker();
    private Source mSource;
    private String[] mPermissions;
    /**
     * Indexed in parallel with mPermissions, so its order must match the order passed to
     * permission().
     */
    private String[] mPermissionsOption;
    /**
     * Set by start() and read later by execute() and cancel().
     */
    private String[] mDeniedPermissions;

    private Rationale mRationaleListener;
    /**
     * When true, the rationale is shown for all denied permissions even if the source reports that
     * none of them needs one.
     */
    private  boolean mFirstShowRotionale = false;
    private Action mDenied;
    private Action mGranted;

    MRequest(Source source) {
        this.mSource = source;
    }

    @Override
    public Request permission(String... permissions) {
        this.mPermissions = permissions;
        return this;
    }

    @Override
    public Request permission(String[]... permissions) {
        // Groups are flattened in the order given, and duplicates across groups are kept.
        List<String> permissionList = new ArrayList<>();
        for (String[] permissionArray : permissions) {
            permissionList.addAll(Arrays.asList(permissionArray));
        }

        this.mPermissions = permissionList.toArray(new String[permissionList.size()]);
        return this;
    }

    @Override
    public Request permissionOption(String... permissionsOption) {
        this.mPermissionsOption = permissionsOption;
        return this;
    }

    @Override
    public Request permissionOption(String[]... permissionsOption) {
        // A null argument leaves any earlier options in place. Flattening follows the same order
        // as permission(String[]...), so the indices line up.
        if(permissionsOption!=null){
            List<String> permissionList = new ArrayList<>();
            for (String[] permissionArray : permissionsOption) {
                permissionList.addAll(Arrays.asList(permissionArray));
            }

            this.mPermissionsOption = permissionList.toArray(new String[permissionList.size()]);
            return this;
        }
        return this;
    }

    @Override
    public Request rationale(Rationale rationale) {
        this.mRationaleListener = rationale;
        return this;
    }

    @Override
    public Request setFirstShowRotionale(boolean show) {
        mFirstShowRotionale = show;
        return this;
    }

    @Override
    public Request onDenied(Action denied) {
        this.mDenied = denied;
        return this;
    }

    @Override
    public Request onGranted(Action granted) {
        this.mGranted = granted;
        return this;
    }

    @Override
    public void start() {
        System.out.println("MRequest.start");
        // For example, with permissions {A, B} where A is already granted, deniedList is [B].
        List<String> deniedList = getDeniedPermissions();
        mDeniedPermissions = deniedList.toArray(new String[deniedList.size()]);
        if (mDeniedPermissions.length > 0) {
            List<String> showRationaleList = getRationalePermissions(mSource, mDeniedPermissions);
            // Order of choice: first the rationale for the permissions the source flags, then the
            // rationale for all denied permissions if mFirstShowRotionale is set, otherwise a
            // direct request. The rationale gets this object as executor and must call execute()
            // or cancel() to go on.
            if (showRationaleList.size() > 0 && mRationaleListener != null) {
                mRationaleListener.showRationale(mSource.getContext(), showRationaleList, this);
            }
            else if(mFirstShowRotionale && mRationaleListener != null){
                mRationaleListener.showRationale(mSource.getContext(),  deniedList, this);
            }
            else {
                execute();
            }
        } else {
            // Nothing is missing, so no dialog is shown and the granted action gets the full list.
            callbackSucceed();
        }
    }

    @Override
    public void cancel() {
        // Treats cancelling as a result with nothing newly granted. The recheck still decides
        // between the granted and denied actions.
        onRequestPermissionsResult(mDeniedPermissions);
    }

    @Override
    public void execute() {
        // PermissionActivity reports back through this object's onRequestPermissionsResult.
        PermissionActivity.requestPermission(mSource.getContext(), mDeniedPermissions, this);
    }

    @Override
    public void showRotionale(@NonNull List<String> permissions) {
        if (mRationaleListener != null)
            mRationaleListener.showRationale(mSource.getContext(), permissions, this);
    }

    @Override
    public void onRequestPermissionsResult(@NonNull String[] permissions) {
        // Example: mPermissions {A, B}, options {"1", "0"}, and only B is still denied. B has
        // option "0", so it is removed, the list is empty, and the result is success.
        List<String> stillDeniedPermissions = getDeniedPermissions(DOUBLE_CHECKER, mSource, permissions);
        if(mPermissionsOption!=null){
            for(int i=0;i<stillDeniedPermissions.size();i++) {
                String permission = stillDeniedPermissions.get(i);
                int index = Arrays.asList(mPermissions).indexOf(permission);
                String option = mPermissionsOption[index];
                if(option.equals("0")){
                    stillDeniedPermissions.remove(i);
                    // Steps back after removing, so the element that shifted into slot i is not
                    // skipped.
                    i--;
                }
            }
        }
        if (stillDeniedPermissions.isEmpty() || stillDeniedPermissions.size() == 0) {
            callbackSucceed();
        } else {
            callbackFailed(stillDeniedPermissions);
        }
    }

    private void callbackSucceed() {
        if (mGranted != null) {
            // The granted action always gets every requested permission, including optional ones
            // dropped while still denied.
            List<String> grantList = Arrays.asList(mPermissions);
            try {
                mGranted.onAction(grantList);
            } catch (Exception e) {
                // If the granted action throws, the exception is swallowed and the denied action
                // gets the same full list.
                if (mDenied != null) {
                    mDenied.onAction(grantList);
                }
            }
        }
    }

    private void callbackFailed(@NonNull List<String> deniedList) {
        if (mDenied != null) {
            mDenied.onAction(deniedList);
        }
    }

    @Override
    public List<String> getDeniedPermissions() {
        List<String> deniedPermissions = getDeniedPermissions(CHECKER, mSource, mPermissions);
        List<String> mPermissionList = Arrays.asList(mPermissions);
        if(mPermissionsOption!=null){
            for(int i=0;i<deniedPermissions.size();i++) {
                String permission = deniedPermissions.get(i);
                // In this path an option only counts when AndPermission.hasAlwaysDeniedPermission
                // holds for that permission. A denied permission with option "0" is then removed,
                // so start() will not ask for it again.
                if(AndPermission.hasAlwaysDeniedPermission(mSource.getContext(),permission)){
                    System.out.println("hasAlwaysDeniedPermission-"+permission);
                    int index = mPermissionList.indexOf(permission);
                    String option = mPermissionsOption[index];
                    if(option.equals("0")){
                        deniedPermissions.remove(i);
                        i--;
                    }
                }
            }
            return deniedPermissions;
        }
        return deniedPermissions;
    }

    private static List<String> getDeniedPermissions(PermissionChecker checker, @NonNull Source source,
                                                     @NonNull String... permissions) {
        // Keeps the input order. Each permission the checker rejects is added once per time it
        // appears.
        List<String> deniedList = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!checker.hasPermission(source.getContext(), permission))
                deniedList.add(permission);
        }
        return deniedList;
    }

    private static List<String> getRationalePermissions(@NonNull Source source, @NonNull String... permissions) {
        List<String> rationaleList = new ArrayList<>(1);
        for (String permission : permissions) {
            // The source alone decides whether a rationale is due for each permission.
            if (source.isShowRationalePermission(permission))
                rationaleList.add(permission);
        }
        return rationaleList;
    }
}
