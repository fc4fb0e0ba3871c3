/*
 * Renders each poll JSON object as a list row with a name, an action button and an enter or view
 * button. Labels and visibility come from the poll status, the user's own entry in answers and the
 * user's role. Click listeners carry the row position in the button tag and call back into
 * makePoll, enterPoll or viewPoll, which forward to MeetingRoomActivity to send a status change or
 * open a dialog. The user id and the role flags are read once, at construction.
 */
package com.qualatec.twmeeting.room.vote;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualatec.twmeeting.R;
import com.qualatec.twmeeting.room.MeetingRoomActivity;
import com.qualatec.twmeeting.socketio.SocketManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingPollAdapter extends ArrayAdapter {

	private Context acontext;
	private MeetingRoomActivity meetingroom;
	private boolean isCreater = false;
	private boolean isPresenter = false;
	private int userid = -1;
	
	/**
	 * The context must be a MeetingRoomActivity because it is cast here. isCreater and isPresenter
	 * are captured only at this point.
	 */
	public MeetingPollAdapter(Context c, int pollitemviewresourceid, List polllist) {
		super(c, pollitemviewresourceid, polllist);
		this.acontext = c;
		meetingroom = (MeetingRoomActivity) acontext;
		isCreater = meetingroom.isCreater();
		isPresenter = meetingroom.isPresenter();
		// Uses -1 when the nested user object has no id.
		userid = SocketManager.getInstance().getUserObject().optJSONObject("user").optInt("id", -1);
	}

	/**
	 * Sends the poll's id, or 0 when it is absent, together with the requested status. The start
	 * button passes 1 and both end buttons pass 3.
	 */
	final void makePoll(int position,int status){
		JSONObject json = (JSONObject) getItem(position);
		int id = json.optInt("id", 0);
		meetingroom.sendChangeMeetingPollStatus(id, status);
	}
	/**
	 * Finds this user's entry in answers; with no entry the status stays 0. A status below 2 opens
	 * the vote dialog, otherwise a toast asks the user to wait for the tally. Example: for user 7,
	 * an entry {userId: 7, status: 2} shows the toast.
	 */
	final void enterPoll(int position){
		JSONObject json = (JSONObject) getItem(position);
		int mystatus = 0;
		JSONArray array = json.optJSONArray("answers");
		if(array!=null){
			for(int i=0;i<array.length();i++){
				JSONObject o = array.optJSONObject(i);
				if(o!=null){
					int uid = o.optInt("userId",-1);
					if(uid==userid){
						mystatus = o.optInt("status", 0);
						break;
					}
				}
			}
		}
		if(mystatus<2){
			meetingroom.showVoteContentDialog(json);
		}else{
			Toast.makeText(acontext, "请等待投票结果统计。", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Opens the result dialog for the row's poll. It is reached only from the view button on
	 * status-3 rows with showResults 1.
	 */
	final void viewPoll(int position){
		JSONObject json = (JSONObject) getItem(position);
		String msg = "look to "+json.toString();
		meetingroom.showVoteWebViewDialog(json);
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
	
		JSONObject json = (JSONObject) getItem(position);
	    Activity ac = (Activity) acontext;
	    MeetingPollItemViewHolder itemViewHolder = null;
	    // Reuses the holder stored as the tag of a recycled row, so only new rows are inflated and
	    // looked up.
	    if (convertView != null) {
	        itemViewHolder = (MeetingPollItemViewHolder) convertView.getTag();
	    } else {
	        convertView = ac.getLayoutInflater().inflate(R.layout.meeting_vote_pollitem, null);
	        itemViewHolder = new MeetingPollItemViewHolder(this);
	        itemViewHolder.poll = (TextView)convertView.findViewById(R.id.meetingvotepollitemnametext);
	        itemViewHolder.makepoll = (Button)convertView.findViewById(R.id.meetingvotepollitemmakevotebutton);
	        itemViewHolder.enterpoll = (Button)convertView.findViewById(R.id.meetingvotepollitementerbutton);
	
	        convertView.setTag(itemViewHolder);
	    }

	    if (json != null) {
		    try {
		        String poll = json.optString("name","");
		        itemViewHolder.poll.setText(poll);
		        // Both buttons carry the position so their listeners can find the item. The tags
		        // are reset on every bind because recycled rows move between positions.
		        itemViewHolder.makepoll.setTag(position);
		        itemViewHolder.enterpoll.setTag(position);
		        
		        int status = json.optInt("status",0);
		        
		        boolean isjoinpoll = false;
		        int mystatus = 0;
		        // isjoinpoll marks that this user has an entry and mystatus holds that entry's
		        // status.
		        JSONArray array = json.optJSONArray("answers");
		        if(array!=null){
					for(int i=0;i<array.length();i++){
						JSONObject o = array.optJSONObject(i);
						if(o!=null){
							int uid = o.optInt("userId",-1);
							if(uid==userid){
								isjoinpoll = true;
								mystatus = o.optInt("status", 0);
								break;
							}
						}
					}
		        }
		        boolean canpublish = false;
		        int ispu = json.optInt("publiced",0);
		        if(ispu==1){
		        	
		        	canpublish = true;
		        }
		        int showResults = json.optInt("showResults",0);
		        int createuid = json.optInt("creatorId", -1);
		        
		        // The poll's creator, a meeting creator or a presenter sees the action button.
		        // Each status branch below sets visibility again, and status 3 or any unknown
		        // status hides the button.
		        if(userid==createuid||isCreater||isPresenter){
		        	itemViewHolder.makepoll.setVisibility(View.VISIBLE);
		        }else{
		        	itemViewHolder.makepoll.setVisibility(View.GONE);
		        }
		        String startStr =  acontext.getResources()
		    					.getString(R.string.meeting_livepoll_startpoll);

		        String finshStr =  acontext.getResources()
						.getString(R.string.meeting_livepoll_endpoll);
		        
		        String enterStr =  acontext.getResources()
		    					.getString(R.string.meeting_livepoll_enterpoll);
		        
		        String voteStr =  acontext.getResources()
    					.getString(R.string.meeting_livepoll_voteend);
		        
		        String viewstr =  acontext.getResources()
    					.getString(R.string.meeting_livepoll_viewpoll);
		        
		        // Status 0: the action button starts the poll and the enter button is hidden. The
		        // VISIBLE set just below is overridden by the role check.
		        if (status==0) {

	        		itemViewHolder.makepoll.setText(startStr);
	        		itemViewHolder.makepoll.setVisibility(View.VISIBLE);
	        		itemViewHolder.makepoll.setOnClickListener(new StartPollListener(this));
	        		itemViewHolder.enterpoll.setVisibility(View.GONE);

		        	if(userid==createuid||isCreater||isPresenter){
			        	itemViewHolder.makepoll.setVisibility(View.VISIBLE);
			        }else{
			        	itemViewHolder.makepoll.setVisibility(View.GONE);
			        }
		        	
				}else if(status==1){
					// Status 1: the action button ends the poll by sending status 3.
					if(userid==createuid||isCreater||isPresenter){
			        	itemViewHolder.makepoll.setVisibility(View.VISIBLE);
			        }else{
			        	itemViewHolder.makepoll.setVisibility(View.GONE);
			        }
					itemViewHolder.makepoll.setText(finshStr);
					itemViewHolder.makepoll.setOnClickListener(new ClosePollListener(this));
					
					// A user with no entry in answers sees no enter button unless publiced is 1.
					// The early return skips attaching the enter listener.
					if(!isjoinpoll && !canpublish){
			        	itemViewHolder.enterpoll.setVisibility(View.GONE);
			        	return convertView;
			        }
			        
			        // Same threshold as enterPoll: below 2 may still enter.
			        if(mystatus<2){
				        itemViewHolder.enterpoll.setVisibility(View.VISIBLE);
				        itemViewHolder.enterpoll.setText(enterStr);
			        }else{
			        	itemViewHolder.enterpoll.setVisibility(View.GONE);
			        	itemViewHolder.enterpoll.setText(voteStr);
			        }
			        itemViewHolder.enterpoll.setOnClickListener(new EnterPollListener(this));
				}else if(status==2){
					// Status 2: the end button uses ClosePollFromResultListener, which also sends
					// 3, and the enter button is hidden.
					if(userid==createuid||isCreater||isPresenter){
			        	itemViewHolder.makepoll.setVisibility(View.VISIBLE);
			        }else{
			        	itemViewHolder.makepoll.setVisibility(View.GONE);
			        }
					itemViewHolder.makepoll.setText(finshStr);
					itemViewHolder.makepoll.setOnClickListener(new ClosePollFromResultListener(this));
					itemViewHolder.enterpoll.setVisibility(View.GONE);
				}else if(status==3){
					// Status 3: there is no action button, and the enter button becomes a view
					// button only when showResults is 1.
					itemViewHolder.makepoll.setVisibility(View.GONE);
					if(showResults==1){
						itemViewHolder.enterpoll.setText(viewstr);
						itemViewHolder.enterpoll.setVisibility(View.VISIBLE);
						itemViewHolder.enterpoll.setOnClickListener(new ViewPollListener(this));

					}else{
						itemViewHolder.enterpoll.setVisibility(View.GONE);
					}
					
				}else{
					// Any other status hides both buttons.
					itemViewHolder.makepoll.setVisibility(View.GONE);
					itemViewHolder.enterpoll.setVisibility(View.GONE);
				}
		    } catch (Exception e) {
		
		    }
	    }
	    // A null item leaves a recycled row showing the previous poll's content and listeners.
	    return convertView;
	}

}
