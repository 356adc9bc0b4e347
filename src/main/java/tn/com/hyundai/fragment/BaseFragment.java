/*
 * Turns the Fragment lifecycle and hide/show transactions into two overridable callbacks,
 * onShowFragment and onHideFragment, and logs each lifecycle step under the fragment's tag. Two
 * flags record whether the fragment is hidden and whether it is paused. Together they keep show
 * and hide alternating: a visible fragment gets a show when its view is created and after each
 * resume that follows a pause, and a hide on each pause or when it becomes hidden.
 */
package tn.com.hyundai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import tn.com.hyundai.util.DebugLog;

public abstract class BaseFragment extends Fragment {

    protected boolean isPaused;
    protected boolean isHidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(getTag(), "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.d(getTag(), "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d(getTag(), "onResume");
        // Example: a fragment created visible is shown in onViewCreated with isPaused false, so
        // its first onResume skips the show. After onPause sets isPaused, the next onResume shows
        // it again.
        if (!isHidden && isPaused) {
            onShowFragment();
        }
        isPaused = false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        DebugLog.d(getTag(), "onAttach");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.d(getTag(), "onPause");
        // A hidden fragment already got its hide from onHiddenChanged, or was restored hidden and
        // never shown, so it isn't hidden a second time.
        if (!isHidden) {
            onHideFragment();
        }
        isPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.d(getTag(), "onStop");
    }

    @Override
    public void onDestroy() {
        DebugLog.d(getTag(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugLog.d(getTag(), "onDetach");
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DebugLog.d(getTag(), "onViewCreated");
        // Both flags are reset for every new view, and then the first show fires unless the
        // fragment was restored hidden.
        isHidden = isHidden();
        isPaused = false;
        if (!isHidden) {
            onShowFragment();
        }
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.d(getTag(), "onHiddenChanged");
        if (hidden) {
            isHidden = true;
            onHideFragment();
        } else {
            isHidden = false;
            onShowFragment();
        }
    }

    /**
     * Overrides should call super to keep the log line.
     */
    public void onShowFragment() {
        DebugLog.d(getTag(), "onShowFragment");
    }

    public void onHideFragment() {
        DebugLog.d(getTag(), "onHideFragment");
    }

}
