/*
 * Robolectric tests of polls in meeting 101 against the stub meeting server. One test builds its
 * own poll rows and checks, through MeetingPollAdapter with a recycled row view, which buttons an
 * attendee sees. The other starts a poll as admin, answers it in the vote dialog and reads the
 * counts back from the server's result page. Both wait for the room's title first and stop the
 * server in finally.
 */
package com.qualatec.twmeeting.room.vote;

import static com.qualatec.twmeeting.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;

import stubserver.MeetingServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PollRulesTest {

    /** The row buttons of an attendee (user 3, neither meeting creator nor presenter) by poll status. */
    @Test
    public void rowButtonsByStatusAndRole() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enter(login("wanglei", "wanglei123"), 101);
            entered(room);
            // mine holds user 3 at status 0, answered holds user 3 at status 2, and other holds
            // only user 4, so user 3 has no entry there.
            String mine = "{'userId':3,'status':0}", answered = "{'userId':3,'status':2}", other = "{'userId':4,'status':0}";
            // For example, the table expects that only the poll's creator (3) sees Start at status
            // 0 and Close at status 1 or 2. At status 1, Vote shows when user 3 has a status-0
            // entry or the poll is publiced, but not once user 3's entry is at status 2. Results
            // shows at status 3 for the creator with showResults 1, and status 4 shows nothing.
            String[][] rows = {
                    // status, poll creator, publiced, showResults, answers -> buttons shown
                    { "0", "1", "0", "1", mine, "" },
                    { "0", "3", "0", "1", mine, "Start" },
                    { "1", "1", "0", "1", mine, "Vote" },
                    { "1", "1", "0", "1", other, "" },
                    { "1", "1", "1", "1", other, "Vote" },
                    { "1", "1", "0", "1", answered, "" },
                    { "1", "3", "0", "1", mine, "Close | Vote" },
                    { "2", "3", "0", "1", mine, "Close" },
                    { "2", "1", "0", "1", mine, "" },
                    { "3", "3", "0", "1", mine, "Results" },
                    { "3", "1", "0", "0", mine, "" },
                    { "4", "3", "0", "1", mine, "" } };
            List<JSONObject> polls = new ArrayList<>();
            for (String[] r : rows) {
                polls.add(new JSONObject("{'name':'P','status':" + r[0] + ",'creatorId':" + r[1] + ",'publiced':" + r[2]
                        + ",'showResults':" + r[3] + ",'answers':[" + r[4] + "]}"));
            }
            MeetingPollAdapter adapter = new MeetingPollAdapter(room, R.layout.votemanager_list_item, polls);
            ListView parent = new ListView(room);
            // Starting from null and passing each returned view back makes the adapter reuse one
            // row for every poll.
            View convert = null;
            for (int i = 0; i < rows.length; i++) {
                // Rows are recycled, as in the list: a row must not keep the buttons of the poll before it.
                convert = adapter.getView(i, convert, parent);
                // The expected text is the poll name followed by each shown button label, each
                // ending in " |"; a row without buttons is just "P |".
                String expected = rows[i][5].isEmpty() ? "P |" : "P | " + rows[i][5] + " |";
                assertEquals("row " + i, expected, texts(convert));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Each question type's answer and validation: a select needs one option, a multiselect its
     * min/max (told while ticking and on submit); untouched text, rating and hand questions send
     * what they show (empty, 10, agree).
     */
    @Test
    public void answersAndValidationByQuestionType() throws Exception {
        MeetingServer server = startServer();
        try {
            MeetingRoomActivity room = enter(login("admin", "admin123"), 101);
            entered(room);
            // Admin starts poll 301 by setting its status to 1, and the test then polls the
            // server's poll list until the change has arrived.
            room.sendChangeMeetingPollStatus(301, 1);
            waitFor("the poll started", () -> get(server, "/api/meeting/101/poll").contains("\"status\":1"));
            JSONObject poll = new JSONObject(get(server, "/api/meeting/101/poll")).getJSONArray("polls").getJSONObject(0);
            room.showVoteContentDialog(poll);
            Dialog vote = ShadowDialog.getLatestDialog();
            ListView questions = vote.findViewById(R.id.dialog_list);
            waitFor("the questions", () -> questions.getCount() == 5);
            for (int i = 4; i >= 0; i--) {
                question(questions, i);
            }

            View submit = vote.findViewById(R.id.PollContent_Poll);
            // A submit with nothing chosen is refused at the first question, the select, which
            // needs one option.
            submit.performClick();
            assertEquals("第1项投票错误，请选择一项", lastAlert());
            click(question(questions, 0), "Reject");
            click(question(questions, 1), "Hiring");
            assertEquals("请最少选择2项目", ShadowToast.getTextOfLatestToast());
            submit.performClick();
            assertEquals("第2项投票错误，请最少选择2项目", lastAlert());
            click(question(questions, 1), "Cost control");
            click(question(questions, 1), "Billing migration");
            click(question(questions, 1), "Contract renewals");
            // The fourth tick is checked against the maximum of 3 yet still counts, because
            // unticking one option below is what lets the submit pass.
            assertEquals("请最多选择3项目", ShadowToast.getTextOfLatestToast());
            submit.performClick();
            assertEquals("第2项投票错误，请最多选择3项目", lastAlert());
            // A refused submit keeps the dialog open, so its closing below is the sign that the
            // answers were sent.
            assertTrue(vote.isShowing());
            click(question(questions, 1), "Contract renewals");
            submit.performClick();
            waitFor("the vote dialog closed", () -> !vote.isShowing());

            String result = get(server, "/console/poll/result?id=301");
            // On the result page a text answer is listed bare, so the untouched empty text gives
            // <li></li>. A rating is averaged, so one untouched 10 gives "average 10.0". Contract
            // renewals was unticked, so it counts 0, and the hand question's answer is counted
            // under its option labelled T.
            for (String answer : new String[] { "<li>Reject: 1</li>", "<li>Hiring: 1</li>", "<li>Cost control: 1</li>",
                    "<li>Billing migration: 1</li>", "<li>Contract renewals: 0</li>", "<li></li>", "average 10.0",
                    "<li>T: 1</li>" }) {
                assertTrue(answer + " in " + result, result.contains(answer));
            }
        } finally {
            server.stop();
        }
    }

    /** Waits until the room shows its title, set once the meeting and the user's role are known. */
    private static void entered(MeetingRoomActivity room) {
        TextView title = room.findViewById(R.id.title_text_room);
        waitFor("the room", () -> title.getText().length() > 0);
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
