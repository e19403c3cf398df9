/*
 * Runs a two-step phone sign-up. The first submit sends the number through
 * ServiceClient.signUpUser; once the server answers with status true, the screen switches to code
 * entry. From then on, a submit or a fifth typed character sends the number and code through
 * validateUser. The requestingCode flag picks the step, and the phoneNumber and code fields carry
 * input from the click and text handlers into the request methods. Both requests run on the IO
 * scheduler and report on the main thread, where a non-cancelable progress dialog is shown before
 * each call and dismissed in the result handlers. A successful verification stores the returned
 * password and flags through PrefsHelper and replaces this screen with MainActivity; skipping
 * stores only a not_registered flag before doing the same.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.MainActivity;
import ir.fenvimex.app555.utility.GC;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class RegisterFragment extends Fragment
{

    private View rootView;
    private EditText codeInput ;
    private EditText phoneInput ;
    private Button submitButton ;
    private Button            skipButton;
    private TextView          messageView ;
    /**
     * Set from phoneInput on each submit; verifyCode sends the number from the most recent submit.
     */
    private String            phoneNumber;
    /**
     * Set just before each verifyCode call, from either the submit handler or the text watcher.
     */
    private String            code;
    /**
     * Created once per view in onCreateView and not cancelable, so it stays up until a handler
     * dismisses it.
     */
    private ProgressDialog    progressDialog;
    private LayoutInflater    layoutInflater;
    /**
     * True while the screen is in the phone-number step. handleCodeResponse sets it false when the
     * server reports the code was sent, and back to true when the server refuses.
     */
    private boolean           requestingCode = true;
    /**
     * Main-looper handler through which the response handlers post their UI updates.
     */
    private Handler           handler        = new Handler ( Looper.getMainLooper ( ) );

    public static RegisterFragment newInstance()
    {
        return new RegisterFragment ( );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
    {
        rootView = inflater.inflate ( R.layout.registeration_layout , container , false );
        layoutInflater = inflater;
        bindViews ( );

        // The cast requires the view's context to be an AppCompatActivity.
        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );

        progressDialog = new ProgressDialog ( activity );
        progressDialog.setMessage ( "\u062f\u0631 \u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc..." );
        // Not cancelable, so a back press cannot hide it while a request is in flight.
        progressDialog.setCancelable ( false );

        submitButton.setOnClickListener ( v -> onSubmitClicked ( activity , v ) );
        skipButton.setOnClickListener ( v -> onSkipClicked ( activity , v ) );

        return rootView;
    }

    /**
     * Checks run in order: connectivity, then phone format, then the step flag. Example:
     * 09111111111 has 11 characters and starts with 09, so it passes and either requests a code
     * or, in the code step, verifies the trimmed code. 9111111111 has 10 characters and puts an
     * error on the phone field instead.
     */
    private void onSubmitClicked ( AppCompatActivity activity , View v )
    {
        phoneNumber = phoneInput.getText ( ).toString ( );
        if ( InternetChecker.isConnected ( GC.getInstance ( ).getAppContext ( ) ) )
        {
            // isValidPhone checks only the prefix, so the length test here is half of the rule.
            if ( ( phoneNumber.length ( ) == 11 ) && isValidPhone ( phoneNumber ) )
            {
                if ( requestingCode )
                {
                    requestCode ( );
                }
                else
                {
                    // Whitespace-only input trims to empty and is rejected with an error on the
                    // code field rather than sent.
                    String enteredCode=codeInput.getText ( ).toString ( ).trim ( ) ;
                    if ( !enteredCode.equals ( "" ) )
                    {
                        code=enteredCode ;
                        verifyCode ( );
                    }
                    else
                    {
                        codeInput.setError ( getString ( R.string.enter_7_digit_key ) );
                    }
                }
            }
            else
            {
                phoneInput.setError ( getString ( R.string.phone_number_is_not_valid ) );
            }
        }
        else
        {
            GC.getInstance ( ).showSnackbar ( activity , getString ( R.string.no_internet_error ) );
        }
    }

    /**
     * Marks the user as not registered, opens MainActivity with a fade, and finishes this
     * activity.
     */
    private void onSkipClicked ( AppCompatActivity activity , View v )
    {
        PrefsHelper.putBoolean ( GC.getInstance ( ).getAppContext ( ) , "not_registered" , true );
        Intent intent = new Intent ( activity , MainActivity.class );
        startActivity ( intent );
        // overridePendingTransition applies to the startActivity just made, so it has to come
        // after it.
        activity.overridePendingTransition ( android.R.anim.fade_in , android.R.anim.fade_out );
        activity.finish ( );
    }

    /**
     * Shows the progress dialog, then sends the current phoneNumber. The call is subscribed on the
     * IO scheduler and observed on the main thread, so the callbacks below can touch views.
     */
    private void requestCode ( )
    {
        progressDialog.show ( );

        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );

        ServiceClient.getInstance ( activity )
                     .signUpUser ( phoneNumber )
                     .subscribeOn ( Schedulers.io ( ) )
                     .observeOn ( AndroidSchedulers.mainThread ( ) )
                     .subscribe ( new Observer ( )
                     {
                         // subscription callback, nothing to keep
                         @Override
                         public void onSubscribe ( Disposable d )
                         {
                         }

                         // each emitted item is a server response
                         @Override
                         public void onNext ( Object o )
                         {
                             // The raw Observer delivers items as Object; the cast requires
                             // signUpUser to emit a retrofit2 Response with a String body.
                             handleCodeResponse ( ( Response ) o );
                         }

                         public void handleCodeResponse ( Response < String > response )
                         {
                             try
                             {
                                 // Only code() == 200 with a non-null body() is parsed. Anything else
                                 // leaves requestingCode unchanged, and onComplete or onError
                                 // dismisses the dialog.
                                 if ( ( response.code ( ) == 200 ) && ( response.body ( ) != null ) )
                                 {
                                     // The body must be a JSON array of at least two elements:
                                     // status, then message. Example: [true, "x"] turns status
                                     // into the string true and moves to the code step, while
                                     // [false, "x"] shows x through showCodeError. A shorter array
                                     // or a body that is not an array throws, and the catch only
                                     // prints the trace.
                                     final JSONArray jsonArray = new JSONArray ( response.body ( ) );
                                     final String    status    = jsonArray.get ( 0 )
                                                                          .toString ( );
                                     final String    message   = jsonArray.get ( 1 )
                                                                          .toString ( );
                                     if ( status.equals ( "true" ) )
                                     {
                                         requestingCode = false;

                                         // Posting queues the UI switch on the main looper after
                                         // this callback returns, even though onNext already runs
                                         // on the main thread.
                                         handler.post ( ( ) -> onCodeSent ( ) );
                                     }
                                     else
                                     {
                                         requestingCode = true;

                                         handler.post ( ( ) -> showCodeError ( activity , message ) );

                                     }
                                 }
                             }
                             catch ( Exception e )
                             {
                                 e.printStackTrace ( );
                             }
                         }

                         // Switches to the code step: the code field is shown, the phone field is
                         // locked so the number cannot change before verification, and the button
                         // is relabeled.
                         private void onCodeSent ( )
                         {
                             progressDialog.dismiss ( );
                             // Fixed status text for the code step.
                             messageView.setText ( "\u06a9\u062f \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0628\u0631\u0627\u06cc \u0634\u0645\u0627\u0631\u0647 \u0632\u06cc\u0631 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f" );
                             codeInput.setVisibility ( View.VISIBLE );
                             phoneInput.setEnabled ( false );
                             submitButton.setText ( R.string.login );
                         }

                         private void showCodeError ( AppCompatActivity activity , String message )
                         {
                             progressDialog.dismiss ( );
                             GC.getInstance ( ).showSnackbar ( activity , "" + message );
                         }

                         // error callback
                         @Override
                         public void onError ( Throwable e )
                         {
                             // A transport failure ends here: the dialog is dismissed, no message
                             // is shown, and requestingCode keeps its value.
                             progressDialog.dismiss ( );
                             e.printStackTrace ( );
                         }

                         // completion callback
                         @Override
                         public void onComplete ( )
                         {
                             progressDialog.dismiss ( );
                         }
                     } );
    }

    /**
     * Same threading as requestCode, sending phoneNumber and code to validateUser; the HTTP status
     * picks the outcome below.
     */
    private void verifyCode ( )
    {
        progressDialog.show ( );

        AppCompatActivity activity = ( AppCompatActivity ) rootView.getContext ( );

        ServiceClient.getInstance ( activity )
                     .validateUser ( phoneNumber , code )
                     .subscribeOn ( Schedulers.io ( ) )
                     .observeOn ( AndroidSchedulers.mainThread ( ) )
                     .subscribe ( new Observer ( )
                     {
                         // subscription callback, nothing to keep
                         @Override
                         public void onSubscribe ( Disposable d )
                         {
                         }

                         // each emitted item is a server response
                         @Override
                         public void onNext ( Object o )
                         {
                             handleRegisterResponse ( ( Response ) o );
                         }

                         // A 200 with a body parses a JSON object and posts onRegistered, and 400
                         // and 429 post their own messages. Any other status, or a 200 with a null
                         // body, posts nothing and leaves onComplete or onError to dismiss the
                         // dialog. A body that is not a JSON object throws and posts
                         // showNetworkError.
                         public void handleRegisterResponse ( Response < String > response )
                         {
                             try
                             {
                                 if ( response.code ( ) == 200 )
                                 {
                                     if ( response.body ( ) != null )
                                     {
                                         final JSONObject jsonObject = new JSONObject ( response.body ( ) );
                                         handler.post ( ( ) -> onRegistered ( jsonObject , activity ) );
                                     }
                                 }
                                 else if ( response.code ( ) == 400 )
                                 {
                                     handler.post ( ( ) -> showRegisterError ( activity ) );
                                 }
                                 else if ( response.code ( ) == 429 )
                                 {
                                     handler.post ( ( ) -> showRateLimited ( activity ) );
                                 }
                             }
                             catch ( Exception e )
                             {
                                 e.printStackTrace ( );
                                 handler.post ( ( ) -> showNetworkError ( activity ) );
                             }
                         }

                         // The dialog is dismissed first, so it closes even if parsing fails. A
                         // body without a password key throws JSONException, which is only
                         // printed: no preference is written and the screen stays. On success, all
                         // four preferences are written before MainActivity starts.
                         private void onRegistered ( JSONObject jsonObject , AppCompatActivity activity )
                         {
                             progressDialog.dismiss ( );
                             try
                             {
                                 final String password = jsonObject.get ( "password" )
                                                                   .toString ( );
                                 PrefsHelper.putString ( GC.getInstance ( ).getAppContext ( ) , "password" , password );
                                 PrefsHelper.putBoolean ( GC.getInstance ( ).getAppContext ( ) , "isFirst" , false );
                                 PrefsHelper.putString ( GC.getInstance ( ).getAppContext ( ) , "originalNumber" , phoneNumber );
                                 // Clears the flag that onSkipClicked sets to true.
                                 PrefsHelper.putBoolean ( GC.getInstance ( ).getAppContext ( ) , "not_registered" , false );
                                 Intent intent = new Intent ( activity , MainActivity.class );
                                 startActivity ( intent );
                                 activity.finish ( );
                                 activity.overridePendingTransition ( android.R.anim.fade_in , android.R.anim.fade_out );
                             }
                             catch ( JSONException e )
                             {
                                 e.printStackTrace ( );
                             }
                         }

                         private void showRegisterError ( AppCompatActivity activity )
                         {
                             progressDialog.dismiss ( );
                             GC.getInstance ( ).showSnackbar ( activity , getString ( R.string.error_in_request ) );
                         }

                         private void showRateLimited ( AppCompatActivity activity )
                         {
                             progressDialog.dismiss ( );
                             GC.getInstance ( ).showSnackbar ( activity , getString ( R.string.big_problem ) );
                         }

                         private void showNetworkError(AppCompatActivity activity) {
                             progressDialog.dismiss ( );
                             GC.getInstance ( ).showSnackbar ( activity , getString ( R.string.no_route_to_host ) );
                         }

                         // error callback
                         @Override
                         public void onError ( Throwable e )
                         {
                             // A transport failure is only printed and dismisses the dialog; no
                             // message is shown.
                             progressDialog.dismiss ( );
                             e.printStackTrace ( );
                         }

                         // completion callback
                         @Override
                         public void onComplete ( )
                         {
                             progressDialog.dismiss ( );
                         }
                     } );
    }

    /**
     * Fills the view fields that the click handlers and response callbacks use. It also attaches a
     * watcher that sends the code as soon as its length reaches five characters.
     */
    private void bindViews ( )
    {
        messageView = rootView.findViewById ( R.id.txt_message );
        codeInput = rootView.findViewById ( R.id.et_code );
        phoneInput = rootView.findViewById ( R.id.et_phone_number );
        submitButton = rootView.findViewById ( R.id.btn_continue );
        skipButton = rootView.findViewById ( R.id.btn_skip );

        codeInput.addTextChangedListener ( new TextWatcher ( )
        {

            @Override
            public void beforeTextChanged ( CharSequence s , int start , int count , int after )
            {
            }

            @Override
            public void onTextChanged ( CharSequence s , int start , int before , int count )
            {
                // Runs on every edit, so a request goes out each time the length becomes 5.
                // Example: typing the fifth character sends it, a sixth does not, and deleting
                // back to five sends again. Five spaces trim to empty and show an error instead.
                if ( codeInput.getText ( ).length ( ) == 5 )
                {
                    String enteredCode = codeInput.getText ( ).toString ( ).trim ( );
                    if ( !enteredCode.equals ( "" ) )
                    {
                        code = enteredCode;
                        verifyCode ( );
                    }
                    else
                    {
                        codeInput.setError ( getString ( R.string.enter_7_digit_key ) );
                    }
                }
            }

            @Override
            public void afterTextChanged ( Editable s )
            {

            }
        } );

    }

    /**
     * Digits are not checked, so any text starting with 09 passes here; the caller adds the
     * 11-character test.
     */
    private boolean isValidPhone ( String phone )
    {
        return phone.startsWith ( "09" );
    }
}
