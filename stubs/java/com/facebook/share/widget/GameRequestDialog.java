// Stand-in for the Facebook SDK (com.facebook.share.widget): starts intent action
// com.facebook.stand-in.GAME_REQUEST for result (request code 64210) carrying extras message and
// title; a RESULT_OK answers with extra request_recipients (a String[] or an ArrayList<String>).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity, 64210);
    }

    @Override
    protected Intent createIntent(GameRequestContent content) {
        return new Intent("com.facebook.stand-in.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("title", content.getTitle());
    }

    @Override
    public Result read(Bundle extras) {
        String[] recipients = extras.getStringArray("request_recipients");
        if (recipients != null) {
            return new Result(Arrays.asList(recipients));
        }
        ArrayList<String> recipientList = extras.getStringArrayList("request_recipients");
        return new Result(recipientList != null ? recipientList : new ArrayList<String>());
    }

    public static final class Result {
        private final List<String> requestRecipients;

        public Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
