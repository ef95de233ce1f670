/*
 * Lists the current user's score history for one membership type. The type comes from the Intent
 * that start() builds and defaults to 1; loadScores fetches the records for that type. An empty
 * result shows the empty view, and otherwise the records go into a RecyclerView through the inner
 * adapter and view holder. A failed request closes the screen after a toast.
 */
package com.alroza.xinfeng.ui.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.common.widgets.ToastUtils;
import com.alroza.xinfeng.model.ScoreSerialItem;
import com.alroza.xinfeng.UserManager;
import com.briroza.core.base.ToolbarStatusBarActivity;
import app.api2.DeviceApi;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class ScoreRecordActivity extends ToolbarStatusBarActivity {

    private int vipType;
    private RecyclerView recyclerView;
    private View emptyView;

    public static void start(Context context, int vipType) {
        Intent intent = new Intent(context, ScoreRecordActivity.class);
        intent.putExtra("BUNDLE_KEY_VIP_TYPE", vipType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score_record);

        vipType = getIntent().getIntExtra("BUNDLE_KEY_VIP_TYPE", 1);

        recyclerView = findViewById(R.id.rv_score_serials);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.layout_score_empty);

        loadScores();
    }

    private void loadScores() {
        showDefaultLoading();
        // Both callbacks cancel the loading indicator first, and the subscription is added to the
        // inherited disposables collection.
        Disposable disposable = new DeviceApi().getScoreList(UserManager.getInstance().getUid(), vipType).subscribe(scores -> {
            cancelLoadingMessage();
            showScores(scores);
        }, throwable -> {
            cancelLoadingMessage();
            ToastUtils.show("获取数据失败");
            // On error the activity finishes instead of showing the empty state, so the user
            // returns to the previous screen.
            finish();
        });
        disposables.add(disposable);
    }

    private void showScores(List<ScoreSerialItem> scores) {
        // A null or empty list shows the empty view and leaves the RecyclerView without an
        // adapter.
        if (scores == null || scores.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        ScoreRecordAdapter adapter = new ScoreRecordAdapter(scores);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getToolbarTitleResId() {
        return R.string.title_score_record;
    }

    class ScoreRecordAdapter extends RecyclerView.Adapter<ScoreRecordViewHolder> {

        private List<ScoreSerialItem> items = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own ArrayList, so later changes to the caller's
         * list do not add or remove rows; a null list gives zero rows.
         */
        public ScoreRecordAdapter(List<ScoreSerialItem> items) {
            if (items != null)
                this.items.addAll(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ScoreRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the layout params of the item's root are not applied.
            View view = View.inflate(parent.getContext(), R.layout.item_score_serial, null);
            return new ScoreRecordViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ScoreRecordViewHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }

    public static class ScoreRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView dateText;
        private TextView nameText;
        private TextView scoreText;

        public ScoreRecordViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_item_date);
            nameText = itemView.findViewById(R.id.tv_score_name);
            scoreText = itemView.findViewById(R.id.tv_item_score);
        }

        /**
         * A multiple above 1 multiplies the base score and adds the multiplier to the name, so a
         * score of 5 with a multiple of 3 shows +15; multiples of 0 or 1 leave the score as it is.
         */
        public void bind(ScoreSerialItem item) {
            dateText.setText(item.getTime());
            int score = item.getScore();
            if (item.getMultiple() > 1) {
                score = score * item.getMultiple();
                nameText.setText(item.getName() + "(" + item.getMultiple() + "倍奖励)");
            } else {
                nameText.setText(item.getName());
            }
            String s = "";
            // Positive values get an explicit plus sign, zero prints as 0, and negative values
            // keep their own minus sign, for example -5.
            if (score > 0) {
                s = "+" + score;
            } else {
                s = score + "";
            }
            scoreText.setText(s);
        }
    }
}
