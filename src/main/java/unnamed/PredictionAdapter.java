/*
 * Binds TeamData matches to prediction cards and sends the user's picks to the server. Each bind
 * derives the status text, team-name colors and points from the stored result code and the two
 * score strings. It enables the buttons only inside the voting window measured against serverDate.
 * A choice tap updates the item's current pick and calls the add or update endpoint depending on
 * voteExist. Submit asks buyGameAmount and, if allowed, starts BaseActivity with purchase extras.
 * Each request runs on the io scheduler, delivers on the main thread and is bracketed by the
 * shared progress dialog. Items are changed in place, so later binds show what these calls set.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.activity.BaseActivity;
import ir.fenvimex.app555.utility.GC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.PredictionViewHolder> {

    private LayoutInflater inflater;
    /**
     * Same once-per-position rule as the package list: the highest animated position, -1 before
     * any card has animated.
     */
    private int lastAnimatedPosition = -1;
    private List<TeamData> items;
    private Activity activity;
    /**
     * Rebuilt each time a holder is created, so every request shows and dismisses whichever dialog
     * was created last.
     */
    private ProgressDialog progressDialog;
    /**
     * Reference time for the voting window. The adapter never refreshes it, so every card is
     * judged against the time given at construction.
     */
    private Date serverDate;
    /**
     * Sent with every add, update and purchase request and passed on in the purchase intent.
     */
    private int weekNumber;

    public PredictionAdapter(Activity context, List<TeamData> items, Date serverDate, int weekNumber) {
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.serverDate = serverDate;
        this.weekNumber = weekNumber;
        // A null list becomes an empty one, so getItemCount returns 0.
        if (items == null) {
            this.items = new ArrayList<>();
        } else this.items = items;
    }

    @Override
    public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.team_predictions_card, parent, false);
        // Not cancelable, so the user cannot close it while a request is pending. Only the
        // observer callbacks dismiss it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("در حال ثبت...");
        progressDialog.setCancelable(false);
        PredictionViewHolder holder = new PredictionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PredictionViewHolder holder, int position) {
        // The item object itself is updated below (current, voteExist, bought). The flags persist
        // across rebinds and are read by the click handlers.
        TeamData selectedItem = items.get(position);
        // user vote: 0 none, 1 home win, 2 draw, 3 away win, 4 game bought
        if (selectedItem.getResult() == 0)
            holder.statusView.setText("-");

        // A bought game also sets the bought flag, which later keeps every button disabled. The
        // switch below has no case 4, so this status text stays.
        if (selectedItem.getResult() == 4) {
            selectedItem.setBought(true);
            holder.statusView.setText("خرید بازی");
        }

        // Any stored result is copied into current and voteExist is set. The first tap on an
        // already voted match therefore goes to the update endpoint rather than adding a second
        // vote.
        if (selectedItem.getResult() != 0) {
            selectedItem.setCurrent(selectedItem.getResult());
            selectedItem.setVoteExist(true);
            switch (selectedItem.getResult()) {
                case 1:
                    holder.statusView.setText("برد تیم " + selectedItem.getTeam1Name());
                    break;
                case 2:
                    holder.statusView.setText("تساوی");
                    break;
                case 3:
                    holder.statusView.setText("برد تیم " + selectedItem.getTeam2Name());
                    break;
            }
        }

        // Points and both name colors are reset on every bind because holders are recycled and
        // would otherwise keep the previous match's highlights.
        holder.pointsView.setText("-");
        holder.firstTeamName.setText(selectedItem.getTeam1Name());
        holder.secondTeamName.setText(selectedItem.getTeam2Name());
        holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
        holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
        // The literal text "null" marks a score not yet known and is shown as blank.
        holder.firstScoreView.setText((selectedItem.getTeam1Result().equals("null")) ? "" : selectedItem.getTeam1Result());
        holder.secondScoreView.setText((selectedItem.getTeam2Result().equals("null")) ? "" : selectedItem.getTeam2Result());

        // With no scores yet, the radio group is cleared. Current keeps its value, and
        // updateChoiceButtons below checks it again.
        if (selectedItem.getTeam1Result().equals("null") && selectedItem.getTeam2Result().equals("null")) {
            holder.choiceGroup.clearCheck();
            if (selectedItem.getResult() == 0)
                holder.pointsView.setText("-");
        } else if (Integer.parseInt(selectedItem.getTeam1Result()) > Integer.parseInt(selectedItem.getTeam2Result())) {
            // Home team won, so current becomes 1 whatever the stored vote. A matching vote or a
            // bought game earns 5 points, any other vote 2, and no vote 0. For example, scores "2"
            // and "1" with stored vote 3 color the away name as false and show "2".
            selectedItem.setCurrent(1);
            if (selectedItem.getResult() == 1) {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.pointsView.setText("5");
            } else if (selectedItem.getResult() == 3) {
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.pointsView.setText("2");
            } else if (selectedItem.getResult() == 4) {
                // A bought game counts as correct whatever the outcome, so both names get the true
                // color.
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.pointsView.setText("5");
            } else if (selectedItem.getResult() == 2) {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.pointsView.setText("2");
            } else {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
                holder.pointsView.setText("0");
            }
        } else if (Integer.parseInt(selectedItem.getTeam2Result()) > Integer.parseInt(selectedItem.getTeam1Result())) {
            selectedItem.setCurrent(3);
            if (selectedItem.getResult() == 3) {
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.pointsView.setText("5");
            } else if (selectedItem.getResult() == 2) {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.pointsView.setText("2");
            } else if (selectedItem.getResult() == 1) {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.pointsView.setText("2");
            } else if (selectedItem.getResult() == 4) {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.pointsView.setText("5");
            } else {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
                holder.pointsView.setText("0");
            }
        } else if (Integer.parseInt(selectedItem.getTeam2Result()) == Integer.parseInt(selectedItem.getTeam1Result())) {
            // A draw sets current 2. In this branch a bought game shares the draw vote's 5 points
            // and true coloring.
            selectedItem.setCurrent(2);
            if (selectedItem.getResult() == 2 || selectedItem.getResult() == 4) {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_true_background));
                holder.pointsView.setText("5");
            } else if (selectedItem.getResult() == 1) {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.pointsView.setText("2");
            } else if (selectedItem.getResult() == 3) {
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.prediction_false_background));
                holder.pointsView.setText("2");
            } else {
                holder.firstTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
                holder.secondTeamName.setTextColor(activity.getResources().getColor(R.color.item_text));
                holder.pointsView.setText("0");
            }
        }

        // Checks the button matching current. A current of 4 matches no branch and leaves the
        // buttons as they are.
        updateChoiceButtons(holder, selectedItem.getCurrent());
        holder.choiceGroup.setTag(position);
        holder.firstTeamName.setTag(position);
        holder.secondTeamName.setTag(position);


        // Picasso fetches each logo off the main thread and sets it on the image view once loaded.
        Picasso.with(activity)
                .load(selectedItem.getTeam1Logo())
                .into(holder.firstTeamLogo);
        Picasso.with(activity)
                .load(selectedItem.getTeam2Logo())
                .into(holder.secondTeamLogo);

        // matchDate is split at "T". The date half is split at "-" into year, month and day for
        // PersianDate, and the time half is shown unchanged before the converted date.
        String startDate[] = selectedItem.getMatchDate().split("T");
        String[] dateParts = startDate[0].split("-");
        PersianDate persianDate = new PersianDate();
        persianDate.setDate(dateParts[0], dateParts[1], dateParts[2]);

        holder.matchDateView.setText(startDate[1] + "  " + persianDate.getYear() + "/" + persianDate.getMonth() + "/" + persianDate.getDay());

        // Start and end use one pattern with no zone, so both are read in the device's default
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date startTime = null;
        Date endTime = null;
        try {
            startTime = dateFormat.parse(selectedItem.getStartDate());
            endTime = dateFormat.parse(selectedItem.getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Voting is open only while serverDate is strictly between start and end. At either
        // boundary, or for a purchased game, all four buttons are disabled.
        if (serverDate.after(startTime) && serverDate.before(endTime) && !selectedItem.isBought()) {
            holder.drawButton.setEnabled(true);
            holder.homeWinButton.setEnabled(true);
            holder.awayWinButton.setEnabled(true);
            holder.submitButton.setEnabled(true);
        } else {
            holder.drawButton.setEnabled(false);
            holder.homeWinButton.setEnabled(false);
            holder.awayWinButton.setEnabled(false);
            holder.submitButton.setEnabled(false);
        }

        // Listeners are set again on every bind so a recycled holder acts on the item it now
        // shows, not one captured earlier.
        holder.homeWinButton.setOnClickListener(v -> selectHomeWin(selectedItem, holder, v));
        holder.awayWinButton.setOnClickListener(v -> selectAwayWin(selectedItem, holder, v));
        holder.drawButton.setOnClickListener(v -> selectDraw(selectedItem, holder, v));
        holder.submitButton.setOnClickListener(v -> onSubmitClick(selectedItem, v));

        // Strictly greater than LOLLIPOP, so API 21 devices skip the entry animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            runEntryAnimation(holder.itemView, position);
    }

    /**
     * The pick and the checked button change at once, before the server answers. The item's stored
     * result only changes when the request returns 201.
     */
    private void selectHomeWin(TeamData selectedItem, PredictionViewHolder holder, View v) {
        selectedItem.setCurrent(1);
        updateChoiceButtons(holder, selectedItem.getCurrent());

        // voteExist picks the endpoint: true sends an update of the existing vote, false adds a
        // new one.
        if (selectedItem.isVoteExist())
            submitPredictionChoice(selectedItem.getPkResults(), 1, selectedItem);
        else
            submitVote(selectedItem.getPkResults(), 1, selectedItem);
    }

    /**
     * Same flow as selectHomeWin with the away-win code 3.
     */
    private void selectAwayWin(TeamData selectedItem, PredictionViewHolder holder, View v) {
        selectedItem.setCurrent(3);
        updateChoiceButtons(holder, selectedItem.getCurrent());

        if (selectedItem.isVoteExist())
            submitPredictionChoice(selectedItem.getPkResults(), 3, selectedItem);
        else
            submitVote(selectedItem.getPkResults(), 3, selectedItem);
    }

    /**
     * Same flow as selectHomeWin with the draw code 2.
     */
    private void selectDraw(TeamData selectedItem, PredictionViewHolder holder, View v) {
        selectedItem.setCurrent(2);
        updateChoiceButtons(holder, selectedItem.getCurrent());

        if (selectedItem.isVoteExist())
            submitPredictionChoice(selectedItem.getPkResults(), 2, selectedItem);
        else
            submitVote(selectedItem.getPkResults(), 2, selectedItem);
    }

    /**
     * The clicked view is not used; the purchase flow reads everything it needs from the item.
     */
    private void onSubmitClick(TeamData selectedItem, View v) {
        checkAndBuyGame(selectedItem);
    }

    /**
     * Only choice 0 unchecks buttons. Values 1, 2 and 3 each check one button, and any other
     * value, such as 4, changes nothing.
     */
    private void updateChoiceButtons(PredictionViewHolder holder, int choice) {
        if (choice == 0) {
            holder.homeWinButton.setChecked(false);
            holder.awayWinButton.setChecked(false);
            holder.drawButton.setChecked(false);
        }
        if (choice == 1) {
            holder.homeWinButton.setChecked(true);
        }
        if (choice == 3) {
            holder.awayWinButton.setChecked(true);
        }
        if (choice == 2) {
            holder.drawButton.setChecked(true);
        }
    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Animates only positions above the highest one animated so far, so each card slides in once
     * as the list first scrolls down.
     */
    private void runEntryAnimation(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_down_for_card));
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the card's views, looked up once per holder so binding does not repeat findViewById.
     */
    class PredictionViewHolder extends RecyclerView.ViewHolder {
        TextView firstTeamName;
        TextView firstScoreView;
        TextView secondTeamName;
        TextView secondScoreView;
        TextView matchDateView;
        ImageView firstTeamLogo;
        ImageView secondTeamLogo;
        RadioGroup choiceGroup;
        RadioButton homeWinButton;
        RadioButton awayWinButton;
        RadioButton drawButton;
        Button submitButton;
        TextView statusView;
        TextView pointsView;

        PredictionViewHolder(View itemView) {
            super(itemView);
            firstTeamName = (TextView) itemView.findViewById(R.id.first_team_name_tpc);
            secondTeamName = (TextView) itemView.findViewById(R.id.second_team_name_tpc);
            firstScoreView = (TextView) itemView.findViewById(R.id.first_score_tpc);
            secondScoreView = (TextView) itemView.findViewById(R.id.second_score_tpc);
            matchDateView = (TextView) itemView.findViewById(R.id.match_date_tpc);
            firstTeamLogo = (ImageView) itemView.findViewById(R.id.first_team_logo_tpc);
            secondTeamLogo = (ImageView) itemView.findViewById(R.id.second_team_logo_tpc);
            submitButton = (Button) itemView.findViewById(R.id.submit_button_tpc);
            homeWinButton = (RadioButton) itemView.findViewById(R.id.home_win_tpc);
            awayWinButton = (RadioButton) itemView.findViewById(R.id.away_win_tpc);
            drawButton = (RadioButton) itemView.findViewById(R.id.draw_tpc);
            choiceGroup = (RadioGroup) itemView.findViewById(R.id.choice_group_tpc);
            statusView = (TextView) itemView.findViewById(R.id.status_tpc);
            pointsView = (TextView) itemView.findViewById(R.id.points_tpc);
        }
    }

    private void submitVote(long resultId, int vote, TeamData item) {
        // Missing credentials fall back to "1". Both values are sent as longs, so the stored
        // strings must be numeric.
        String userId = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        // The request runs on the io scheduler and its callbacks on the main thread, which the
        // dialog and snackbar calls need.
        ServiceClient.getInstance(activity).
                setUserPrediction(
                        Long.parseLong(userId),
                        Long.parseLong(password),
                        resultId,
                        vote,
                        0L,
                        weekNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object response) {
                        // Each emission is cast to a Retrofit Response of String before its status
                        // code is read.
                        handleResponse((Response<String>) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When the request errors, the dialog closes and a generic error snackbar
                        // shows; the item's result and voteExist stay as they were.
                        progressDialog.dismiss();
                        GC.getInstance().showSnackbar(activity, "ثبت پیش بینی با خطا مواجه شد.");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete can follow a response that already dismissed the dialog;
                        // dismissing a dialog that is not showing has no effect.
                        progressDialog.dismiss();
                    }

                    public void handleResponse(Response<String> callResponse) {
                        // A null response is ignored and the dialog stays open until onComplete.
                        if (callResponse != null)
                            try {
                                progressDialog.dismiss();
                                // Only 201 marks the vote as existing and stored, so after the
                                // first successful add, later taps on this item send edits and a
                                // rebind shows it. Status codes other than 201, 204 and 205 dismiss
                                // the dialog without any message.
                                if (callResponse.code() == 201) {
                                    item.setVoteExist(true);
                                    item.setResult(vote);
                                    GC.getInstance().showSnackbar(activity, "پیش بینی شما با موفقیت ثبت شد.");
                                } else if (callResponse.code() == 204) {
                                    GC.getInstance().showSnackbar(activity, "ثبت پیش بینی با خطا مواجه شد.");
                                } else if (callResponse.code() == 205) {
                                    GC.getInstance().showSnackbar(activity, "شما در هر هفته قادر به خرید حداکثر 3 بازی هستید.");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                    }
                });
    }

    /**
     * Update counterpart of submitVote, with the same credentials, fallback values and threading,
     * but it calls updateUserPrediction.
     */
    private void submitPredictionChoice(long resultId, int vote, TeamData item) {
        String userId = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");
        progressDialog.show();
        ServiceClient.getInstance(activity).
                updateUserPrediction(
                        Long.parseLong(userId),
                        Long.parseLong(password),
                        resultId,
                        vote,
                        0L,
                        weekNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((Response<String>) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        GC.getInstance().showSnackbar(activity, "ثبت پیش بینی با خطا مواجه شد.");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    public void handleResponse(Response<String> callResponse) {
                        if (callResponse != null)
                            try {
                                progressDialog.dismiss();
                                // Status handling matches submitVote: 201 stores the result, 204
                                // and 205 show their messages, and any other code just closes the
                                // dialog.
                                if (callResponse.code() == 201) {
                                    // voteExist is already true on this path, so only the stored
                                    // result is updated.
                                    item.setResult(vote);
                                    GC.getInstance().showSnackbar(activity, "پیش بینی شما با موفقیت ثبت شد.");
                                } else if (callResponse.code() == 204) {
                                    GC.getInstance().showSnackbar(activity, "ثبت پیش بینی با خطا مواجه شد.");
                                } else if (callResponse.code() == 205) {
                                    GC.getInstance().showSnackbar(activity, "شما در هر هفته قادر به خرید حداکثر 3 بازی هستید.");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                    }
                });
    }

    /**
     * Sends only the user and weekNumber, not the match. The match details are handed on in the
     * intent only if the server allows the purchase.
     */
    private void checkAndBuyGame(TeamData item) {
        String userId = PrefsHelper.getString2(GC.getInstance().getAppContext(), "originalNumber", "1");
        String password = PrefsHelper.getString2(GC.getInstance().getAppContext(), "password", "1");

        // The dialog is shown before the request and closed by whichever callback runs first.
        progressDialog.show();
        ServiceClient.getInstance(activity)
                .buyGameAmount(
                        Long.parseLong(userId),
                        Long.parseLong(password),
                        weekNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((Response<String>) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the vote calls, a failure here shows no message; the dialog just
                        // closes.
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }

                    public void handleResponse(Response<String> callResponse) {
                        if (callResponse != null)
                            try {
                                progressDialog.dismiss();
                                if (callResponse.code() == 200) {
                                    // Current becomes 4 on any 200, before the allowed check, so a
                                    // refused purchase still leaves current at 4.
                                    item.setCurrent(4);
                                    String s = callResponse.body();
                                    // The body must be a JSON object with integer "amount" and
                                    // "allowed" fields. A bad body or missing field lands in the
                                    // catch below, and the dialog is already closed.
                                    JSONObject jsonObject = new JSONObject(s);
                                    int amount = jsonObject.getInt("amount");
                                    // An allowed value of 1 opens the charge screen; any other
                                    // value shows the weekly limit message.
                                    if (jsonObject.getInt("allowed") == 1) {
                                        // "vote" carries item.getCurrent(), which on this path is
                                        // always 4. It goes along with the match's result id, the
                                        // existing-vote flag, the amount and the week.
                                        Intent intent = new Intent(activity, BaseActivity.class)
                                                .putExtra("container", "charge")
                                                .putExtra("predictionBuy", true)
                                                .putExtra("vote", item.getCurrent())
                                                .putExtra("voteExist", item.isVoteExist())
                                                .putExtra("resultId", item.getPkResults())
                                                .putExtra("gameAmount", amount)
                                                .putExtra("weekNumber", weekNumber);
                                        activity.startActivity(intent);
                                    } else {
                                        GC.getInstance().showSnackbar(activity, "سقف خرید هفته شما به اتمام رسیده است.");
                                    }
                                } else if (callResponse.code() == 404) {
                                    // Codes other than 200 and 404 end with the dialog closed and
                                    // no message.
                                    GC.getInstance().showSnackbar(activity, "کاربری با این مشخصات موجود نیست!");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                    }
                });
    }
}
