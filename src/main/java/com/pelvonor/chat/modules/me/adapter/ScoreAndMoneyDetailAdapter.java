/*
 * Lists coin or money log entries in a RecyclerView; the type passed to the constructor picks
 * which. Each bind fills the time from a seconds timestamp, and the amount and balance through
 * setMoney. getDisplayText builds the reason line by filling "[##]" placeholders with custom
 * titles. getDisplaySpannableString then turns the first parenthesised part into a tappable span
 * coloured by setColor. setColor and setMoney have branches only for types 1 and 2, so any other
 * type leaves the amount, balance and span colour unset.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreAndMoneyDetailAdapter extends RecyclerView.Adapter<ScoreAndMoneyDetailAdapter.ScoreAndMoneyHolder> {
    private Context context;
    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    // 1: coins, 2: money
    private int type = 1;

    public ScoreAndMoneyDetailAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Appends and announces only the new range. Example: 20 entries present plus 10 new notifies
     * positions 20 to 29. An empty batch makes addAll return false, so nothing is notified.
     */
    public void addAll(List<Coin_log_list.CoinLogBean> data) {
        int positionStart = mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(positionStart, data.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }


    /**
     * Holds only the most recently inflated row view, overwritten by each onCreateViewHolder call.
     */
    private View mInflate;

    @Override
    public ScoreAndMoneyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflate = View.inflate(context, R.layout.item_score_and_money_detail, null);
        return new ScoreAndMoneyHolder(mInflate);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(ScoreAndMoneyHolder holder, int position) {
        Coin_log_list.CoinLogBean coinLogBean = mDatas.get(position);
        // Replaced a few lines below by the spannable reason, which is the text left showing after
        // the bind.
        holder.reason.setText(coinLogBean.getType_text());

        // created_at is in seconds. Multiplying by the long 1000L gives milliseconds for Date and
        // does the arithmetic in long, so an int timestamp cannot overflow.
        holder.time.setText(OtherUtils.dateToDateHour(new Date(coinLogBean.getCreated_at() * 1000L)));

        setMoney(coinLogBean, holder);

        SpannableString displaySpannableString = getDisplaySpannableString(coinLogBean, position);
        holder.reason.setText(displaySpannableString);

        // LinkMovementMethod lets clickable spans in the TextView react to taps. Without it the
        // span would draw but not respond.
        holder.reason.setMovementMethod(LinkMovementMethod.getInstance());

        final int index = 0;

        // Only the first row hides the divider. Both states are set because holders are reused.
        if (position == index) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Example: text "sent to [##] via [##]" with titles "A" and "B" becomes "sent to A via B".
     * Each pass finds the first remaining "[##]", so titles are used in list order. Titles beyond
     * the number of placeholders are skipped, and placeholders beyond the number of titles stay in
     * the text.
     */
    protected String getDisplayText(Coin_log_list.CoinLogBean coinLogBean) {
        String text = coinLogBean.getCustom_text().getText();
        //拿到列表了
        List<Coin_log_list.CustomBean> customList = coinLogBean.getCustom_text().getCustom();
        if (customList == null || customList.size() == 0) {
            return text;
        }

        // Replace each "[##]" placeholder in turn with the matching custom title
        try {
            for (int i = 0; i < customList.size(); i++) {
                int start = text.indexOf("[##]");
                if (start != -1) {
                    RegexIndex regexIndex = new RegexIndex();
                    regexIndex.start = start;
                    regexIndex.end = start + customList.get(i).getTitle().length();
                    // Adding 4 skips the four characters of "[##]".
                    text = text.substring(0, regexIndex.start) + customList.get(i).getTitle() + text.substring(regexIndex.start + 4);
                }
            }
        } catch (Exception e) {
            // Any exception stops further replacement, and the text is returned as filled so far,
            // since text is reassigned after each placeholder.
            e.printStackTrace();
        }

        return text;
    }

    private SpannableString getDisplaySpannableString(Coin_log_list.CoinLogBean coinLogBean, int position) {
        String text = getDisplayText(coinLogBean);

        // nameEnd is the index after the first ")", so the span includes both parentheses.
        // Example: "sent by (Ann)" gives nameStart 8 and nameEnd 13, covering "(Ann)".
        int nameStart = text.indexOf("(");
        int nameEnd = text.indexOf(")") + 1;
        // Built from a second getDisplayText call on the same entry. The offsets above come from
        // the first call's text.
        SpannableString mSpannableString = MoonUtil.makeSpannableStringTags(context, getDisplayText(coinLogBean), 0.6f, 0);

        if (nameStart != -1) {

            String name = text.substring(nameStart, nameEnd);

            // The target id always comes from the first custom entry's params, whichever
            // placeholder produced the parenthesised text.
            Coin_log_list.Params params1 = coinLogBean.getCustom_text().getCustom().get(0).getParams();
            JSONObject json = new JSONObject();
            json.put("id", params1.getId());
            mSpannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE,
                            name, json, R.color.white),
                    nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setColor(mSpannableString, coinLogBean, nameStart, nameEnd);
        }

        return mSpannableString;
    }

    /**
     * For type 1 the sign of coins, and for type 2 the sign of money, picks between zhichu_color
     * and shouru_color for the span. Zero counts as not positive.
     */
    private void setColor(SpannableString spanableInfo, Coin_log_list.CoinLogBean coinLogBean,
                          int start, int end) {
        if (type == 1) {
            if (coinLogBean.getCoins() > 0) {
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zhichu_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shouru_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (type == 2) {
            if (coinLogBean.getMoney() > 0) {
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zhichu_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.shouru_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Positive amounts get a leading "+", and negative ones already carry "-" in their string
     * form. Zero is written without setting a colour. The balance is written to the no field for
     * both types.
     */
    private void setMoney(Coin_log_list.CoinLogBean coinLogBean, ScoreAndMoneyHolder holder) {

        if (type == 1) {
            if (coinLogBean.getCoins() > 0) {
                holder.money.setTextColor(context.getResources().getColor(R.color.zhichu_color));
                holder.money.setText("+" + coinLogBean.getCoins());
            } else if (coinLogBean.getCoins() < 0) {
                holder.money.setTextColor(context.getResources().getColor(R.color.zhichu_color));
                holder.money.setText(coinLogBean.getCoins() + "");
            } else {
                holder.money.setText(coinLogBean.getCoins() + "");
            }
            holder.no.setText(coinLogBean.getHas_coins());
        } else if (type == 2) {

            if (coinLogBean.getMoney() > 0) {
                holder.money.setTextColor(context.getResources().getColor(R.color.shouru_color));
                holder.money.setText("+" + coinLogBean.getMoney());
            } else if (coinLogBean.getMoney() < 0) {
                holder.money.setTextColor(context.getResources().getColor(R.color.shouru_color));
                holder.money.setText(coinLogBean.getMoney() + "");
            } else {
                holder.money.setText(coinLogBean.getMoney() + "");
            }
            holder.no.setText(coinLogBean.getHas_money());
        }
    }

    class ScoreAndMoneyHolder extends RecyclerView.ViewHolder {
        private TextView reason;
        private TextView time;
        private TextView money;
        private TextView no;
        private View lineView;

        public ScoreAndMoneyHolder(View itemView) {
            super(itemView);

            reason = (TextView) itemView.findViewById(R.id.reason);
            time = (TextView) itemView.findViewById(R.id.time);
            money = (TextView) itemView.findViewById(R.id.money);
            no = (TextView) itemView.findViewById(R.id.no);
            lineView = itemView.findViewById(R.id.item_line);
        }
    }

    /**
     * Stores a placeholder's start index and the end of its replacement title; toString prints
     * both.
     */
    class RegexIndex {
        int start;
        int end;

        @Override
        public String toString() {
            return "RegexIndex{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }
}
