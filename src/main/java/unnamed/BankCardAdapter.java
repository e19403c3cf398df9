/*
 * Lists saved bank card numbers, one row per string in the list the adapter was built with,
 * showing each number masked along with the issuing bank's name and icon. getView fills a row,
 * then calls showBank, which takes the first six digits of a dashed 19-character number and looks
 * them up in parallel resource arrays of codes, icons and names. The remove icon on a row deletes
 * that card from the app database and from the shared list, then refreshes the list.
 */
package unnamed;

import android.app.Activity;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.fenvimex.app555.R;
import ir.fenvimex.app555.utility.GC;

import java.util.List;

public class BankCardAdapter extends ArrayAdapter {

    protected LayoutInflater inflater;
    /**
     * The same list object the constructor received, not a copy, so removeItem shrinks the
     * caller's list too.
     */
    private List<String> cardList;

    public BankCardAdapter(Activity context, int resource, List<String> cardList_now) {
        super(context, resource, cardList_now);
        inflater = LayoutInflater.from(context);
        cardList = cardList_now;
    }
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so a new view is inflated only when there is none to reuse.
            convertView = inflater.inflate(R.layout.bank_layout, parent, false);
        }
        TextView tvCardNumber = convertView.findViewById(R.id.tvCardNumber);
        TextView tvBankName = convertView.findViewById(R.id.tvBankName);
        ImageView ivBankIcon = convertView.findViewById(R.id.ivBankIcon);
        ImageView removeCard = convertView.findViewById(R.id.removeCard);
        tvBankName.setTypeface(GC.iranSansTypeface);
        tvCardNumber.setTypeface(GC.iranSansTypeface);
        tvCardNumber.setText(GC.getInstance().maskCardNumber(cardList.get(position)));
        // A recycled row still shows its previous card's bank until showBank finds this one's.
        tvBankName.setText("");
        ivBankIcon.setImageResource(0);
        showBank(ivBankIcon,tvBankName,cardList.get(position));
        // The listener is set again on every bind, so a reused view removes the card at its
        // current position.
        removeCard.setOnClickListener(v -> removeItem(position, v));
        return convertView;
    }

    private void removeItem(int position, View v) {
        // Deletes the database row first, keyed by the card string, then drops the card from the
        // list and redraws; position must still index the same card when this runs.
        final AppDatabaseHelper db = AppDatabaseHelper.getInstance(this.getContext());
        db.deleteCard(cardList.get(position));
        cardList.remove(position);
        notifyDataSetChanged();
    }

    public String getItemAt(int position) {
        return cardList.get(position);
    }

    @Override
    public int getCount() {
        return cardList.size();
    }


    /**
     * Both TypedArrays must be recycled on every exit path, so each return recycles them first;
     * the name array is a plain String[] and needs no recycling.
     */
    private void showBank(ImageView imageView,TextView textView,String cardNumber) {
        TypedArray bankIconList = getContext().getResources().obtainTypedArray(R.array.bank_card_icons);
        TypedArray bankCodeList = getContext().getResources().obtainTypedArray(R.array.bank_card_codes);
        String[] bankNameList = getContext().getResources().getStringArray(R.array.bank_names);

        if (TextUtils.isEmpty(cardNumber)) {
            bankIconList.recycle();
            bankCodeList.recycle();
            return;
        }
        // Only the dashed form is looked up: 16 digits plus 3 dashes make 19 characters. For
        // example, "1234-5678-9012-3456" loses its dashes to become "1234567890123456", which
        // yields the code "123456".
        if(cardNumber.length() == 19){
            // removing the dashes from the card number and extracting the bank code
            String cardShortNumber = cardNumber.replace("-", "").substring(0,6);

            // Codes, icons and names are matched by index, so the three resource arrays must list
            // banks in the same order, and the name array must be at least as long as the code
            // array.
            for (int i = 0; i < bankCodeList.length(); i++) {
                String patternKey = bankCodeList.getString(i);
                String bankName = bankNameList[i];
                // The first matching code wins. With no match the name and icon stay blank, as
                // getView left them.
                if (patternKey != null && patternKey.equals(cardShortNumber)) {
                    imageView.setImageResource(bankIconList.getResourceId(i, 0));
                    textView.setText(bankName);
                    bankIconList.recycle();
                    bankCodeList.recycle();
                    return;
                }
            }
        }
        // Input shorter than 7 characters clears the icon; other non-matching lengths leave it as
        // getView set it.
        if (cardNumber.length()<7){
            imageView.setImageResource(0);
        }
        bankIconList.recycle();
        bankCodeList.recycle();
    }
}
