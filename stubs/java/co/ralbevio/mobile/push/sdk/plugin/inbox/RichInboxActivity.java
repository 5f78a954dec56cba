// Stand-in for the push SDK's missing part: the inbox list screen.
package co.ralbevio.mobile.push.sdk.plugin.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored messages the inbox control lets through; a tap opens the message.
 */
public class RichInboxActivity extends Activity {

    public static int a = 0;

    private final List<RichContent> messages = new ArrayList<>();
    private ArrayAdapter<RichContent> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RichInboxActivity.this, InboxMessageDisplayActivity.class);
                intent.putExtra(InboxMessageDisplayActivity.EXTRA_MESSAGE_ID, messages.get(position).getMessageId());
                startActivity(intent);
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        messages.clear();
        InboxPlugin.InboxControl control = InboxPlugin.getInboxControl();
        RichContentDatabaseHelper.MessageCursor cursor = RichContentDatabaseHelper.getRichContentDatabaseHelper(this).getMessages();
        try {
            while (cursor.moveToNext()) {
                RichContent richContent = cursor.getRichContent();
                if (control == null ? !richContent.getIsExpired() : control.shouldDisplayInboxMessage(richContent)) {
                    messages.add(richContent);
                }
            }
        } finally {
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }
}
