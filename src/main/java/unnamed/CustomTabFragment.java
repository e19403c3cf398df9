/*
 * Fragment that opens the url passed in its arguments in a Custom Tab, but only after a call to
 * the service's versioning config returns HTTP 200. It then finishes the host activity. Missing
 * network, a non-200 status and an error from the request each show the same page-unavailable
 * snackbar. The request runs on the io scheduler and is handled on the main thread. verifyAccess
 * and openCustomTab both take the activity from rootView's context, so they work only after
 * onCreateView has inflated the view.
 */
package unnamed;

import ir.fenvimex.app555.R;

import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.fenvimex.app555.utility.GC;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class CustomTabFragment extends Fragment {

    private View rootView;
    private String url;

    public static CustomTabFragment newInstance() {
        return new CustomTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_custom_tab, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // url is kept in a field because the response callback reads it later. With no
            // arguments it stays null.
            this.url = bundle.getString("url");
            bundle.getString("title");
        }
        // The request is made only when the application context reports a connection. Otherwise
        // the snackbar is shown at once and no call goes out.
        if (InternetChecker.isConnected(GC.getInstance().getAppContext())) {
            this.verifyAccess();
        } else {
            GC.getInstance().showSnackbar(getActivity(), getString(R.string.msg_page_unavailable));
        }
        return this.rootView;
    }

    private void openCustomTab(String url) {
        // The cast needs the root view's context to be an AppCompatActivity. Any other host throws
        // ClassCastException here.
        AppCompatActivity activity = (AppCompatActivity) this.rootView.getContext();
        String customTabPackageName = BrowserPackageResolver.resolvePackageName(activity);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                .setToolbarColor(getResources().getColor(R.color.custom_tab_toolbar))
                .setShowTitle(true)
                .addDefaultShareMenuItem();
        CustomTabsIntent intent = builder.build();
        // When the resolver gives a package name, the intent is tied to that browser. When it
        // gives null, Android picks the handler itself.
        if (customTabPackageName != null) {
            intent.intent.setPackage(customTabPackageName);
        }
        intent.launchUrl(activity, Uri.parse(url));
        // Finishing right after the launch closes the host screen as soon as the tab is opened.
        activity.finish();
    }

    private void verifyAccess() {
        AppCompatActivity activity = (AppCompatActivity) this.rootView.getContext();
        // subscribeOn puts the request on an io thread. observeOn brings the callbacks back to the
        // main thread, which the snackbar and the tab launch need because they touch UI.
        ServiceClient.getInstance(activity).getVersioningConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {

                    @Override
                    public void onNext(Response<String> o) {
                        handleResponse(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        GC.getInstance().showSnackbar(activity, getString(R.string.msg_page_unavailable));
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // Any status other than 200, like a failed request, shows the same message as
                    // the offline case.
                    public void handleResponse(Response<String> r) {
                        // An exception thrown while launching the tab is caught and only printed,
                        // so in that case the user sees no message.
                        try {
                            if (r.code() == 200) {
                                openCustomTab(url);
                            } else {
                                GC.getInstance().showSnackbar(activity, getString(R.string.msg_page_unavailable));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
