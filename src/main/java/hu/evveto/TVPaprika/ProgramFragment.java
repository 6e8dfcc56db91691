/*
 * Shows a horizontal strip of days starting today, with the programme list for the chosen day
 * below it. onCreateView binds the views and builds the strip, selecting today and requesting its
 * list. A click on another day moves the selection, rewrites the heading, requests that day's list
 * and scrolls the strip. Each day view carries its own Calendar as its tag, and that object
 * doubles as a token: list responses and retries are dropped unless the selected view still holds
 * that same Calendar. For today's list, the running programme's position is stored and later used
 * when a row is clicked to open the detail screen.
 */
package hu.evveto.TVPaprika;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

import hu.evveto.TVPaprika.model.Programme;
import hu.evveto.TVPaprika.model.Programmes;
import hu.evveto.TVPaprika.rest.TVPaprikaJsonHttpResponseHandler;
import hu.evveto.TVPaprika.rest.TVPaprikaRestClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ProgramFragment extends SherlockFragment {
	
	@InjectView(R.id.days) LinearLayout daysLayout;
	@InjectView(R.id.scroll) HorizontalScrollView scrollView;
	@InjectView(R.id.selectedDay) TextView selectedDayName;
	@InjectView(android.R.id.list) ListView listView;
	
	/**
	 * The day view currently chosen. Its tag Calendar is what in-flight list requests compare
	 * against by identity.
	 */
	View selectedDayItem;
	
	private static final int REQUEST_PROGRAMME = 1;
	
	/**
	 * Stays -1 until today's list finds a programme that has already started. It is never reset
	 * when another day is loaded.
	 */
	private int nowRunningIndex = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_program, container, false);
		// Must run before generateDays, which adds children to daysLayout and uses scrollView.
		Views.inject(this, view);
		
		generateDays();

		return view;
	}
	
	/**
	 * Zeroes the time of day so two calendars on the same date compare equal, which the loop end
	 * check and the equals test below depend on.
	 */
	private static void trim(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	private void generateDays() {
		
		Calendar gregorianCalendar = Calendar.getInstance();
		
		Calendar gregorianCalendarMax = Calendar.getInstance();
		// With today included, the loop yields 22 items: day offsets 0 through 21.
		gregorianCalendarMax.add(Calendar.WEEK_OF_YEAR, 3);
		
		trim(gregorianCalendar);
		trim(gregorianCalendarMax);
		
		while (!gregorianCalendar.after(gregorianCalendarMax)){
			
			final View childLayout = getLayoutInflater(null).inflate(R.layout.layout_program_day_item, daysLayout, false);
			
			((TextView) childLayout.findViewById(R.id.day)).setText(getDayShortName(gregorianCalendar));
			((TextView) childLayout.findViewById(R.id.date)).setText(String.valueOf(gregorianCalendar.get(Calendar.DAY_OF_MONTH)));
			// Only today's item starts selected. That selection drives the initial list load
			// further down.
			childLayout.setSelected(DateUtils.isToday(gregorianCalendar.getTimeInMillis()));
			
			childLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Tapping the day that is already selected does nothing, so it never triggers
					// a reload.
					if (selectedDayItem != v) {
						
						if (selectedDayItem != null) {
							selectedDayItem.setSelected(false);
						}
						
						selectedDayItem = v;
						selectedDayItem.setSelected(true);
						loadSelectedDayText((Calendar) v.getTag());
						
						loadProgrammesForDay((Calendar) v.getTag());
						
						// View.getX exists only from API 11, so older devices skip the scroll
						// animation.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollX", Math.round(selectedDayItem.getX()));
							animator.setDuration(500);
							animator.setInterpolator(new AccelerateDecelerateInterpolator());
							animator.start();
						}
						
					}
					
				}
			});
			
			// Hides the divider on the last item only, which is equal to the trimmed maximum.
			if (gregorianCalendar.equals(gregorianCalendarMax)) {
				childLayout.findViewById(R.id.divider).setVisibility(View.GONE);
			}
			
			// A clone is stored because gregorianCalendar is advanced after this. The clone is
			// also the identity token that request handlers compare with ==.
			childLayout.setTag(gregorianCalendar.clone());
			
			daysLayout.addView(childLayout);
			
			if (childLayout.isSelected()) {
				selectedDayItem = childLayout;
				
				// Posted so the scroll runs after layout, when getLeft returns the child's real
				// position.
				new Handler(getSherlockActivity().getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						scrollView.scrollTo(childLayout.getLeft(), 0);
					}
				});
				
				loadProgrammesForDay((Calendar) childLayout.getTag());
			}
					
			gregorianCalendar.add(Calendar.DAY_OF_YEAR, 1);
				
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		getSherlockActivity().setTitle(R.string.menu_program);
		getSherlockActivity().getSupportActionBar().setIcon(R.drawable.ic_ab_program);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
									
				Programme prog = (Programme) listView.getItemAtPosition(position);
				
				// A row counts as running only when its position equals the stored index.
				loadProgrammeDetails(prog, position == nowRunningIndex);
					
			}
			
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (selectedDayItem != null) {
			// The 100 ms delay lets the strip lay out before it is scrolled and the heading is
			// refilled.
			scrollView.postDelayed(new Runnable() {
				
				@SuppressLint("NewApi")
				@Override
				public void run() {
					
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						scrollView.scrollTo(Math.round(selectedDayItem.getX()), 0);
					}
					
					loadSelectedDayText((Calendar) selectedDayItem.getTag());
				}
			}, 100);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadProgrammeDetails(final Programme prog, boolean running) {
		
		// A programme is finished only if its start time parses, lies before now, and it is not
		// the running one. A parse failure leaves it finished. Example: a programme starting at
		// 10:00, viewed at 12:00 and not running, is finished.
		boolean finished = true;
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss");
		
		try {
			
			Date startd = sdf.parse(prog.startDateTime);
			
			if (running || !startd.before(now)) {
				finished = false;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Without a programme id, the detail screen opens with the data already held. Otherwise
		// the details are fetched first and merged into prog.
		if (prog.programID == null || prog.programID.length() == 0) {
		
			Intent intent = new Intent(getSherlockActivity(), ProgramActivity.class);
			intent.putExtra(TVPaprikaApplication.EXTRA_PROGRAMME, prog);
			intent.putExtra(TVPaprikaApplication.EXTRA_PROGRAMME_FINISHED, finished);
			startActivityForResult(intent, REQUEST_PROGRAMME);
			
			return;
		}		
		
		// The anonymous handler needs an effectively final copy.
		final boolean finishedFlag = finished;
		
		TVPaprikaRestClient.getInstance().getProgrammeDetailsResponse(prog.programID, new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				
				Programme.parseFromDetailsResponse(response, prog);
				
				// The screen may have been left while the request ran.
				if (getSherlockActivity() == null) {
					return;
				}
				Intent intent = new Intent(getSherlockActivity(), ProgramActivity.class);
				intent.putExtra(TVPaprikaApplication.EXTRA_PROGRAMME, prog);
				intent.putExtra(TVPaprikaApplication.EXTRA_PROGRAMME_FINISHED, finishedFlag);
				startActivityForResult(intent, REQUEST_PROGRAMME);
			}
			
		});   
		
	}
		
	private void loadProgrammesForDay(final Calendar cal) {
		
		// A fragment detached from its activity cannot build the handler, so no request is made.
		if (getSherlockActivity() == null) {
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");				
		
		TVPaprikaRestClient.getInstance().getProgrammeListResponse(sdf.format(cal.getTime()), new TVPaprikaJsonHttpResponseHandler(getSherlockActivity()) {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				
				// The screen may have been left, or another day chosen, while the request ran.
				if (getSherlockActivity() == null || selectedDayItem.getTag() != cal) {
					return;
				}
				
				final ProgramAdapter adapter = new ProgramAdapter(getSherlockActivity(), R.layout.listitem_program, Programmes.parse(response).list);
				listView.setAdapter(adapter);				
				
				// Only the day of year is compared, not the year.
				if (cal.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
					int i = 0;
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd. HH:mm:ss");
					
					Date now = new Date();
					
					// Find the first programme that has not started yet; the one before it is running now
					while (i < adapter.getCount()){
						
						// Example: starts at 08:00, 10:00 and 12:00, with the time now 11:00. The
						// loop stops at i = 2, so index 1 is running. If every programme has
						// started, i equals the count and the last one is running. An unparsable
						// start time ends the search at that row.
						Programme program = adapter.getItem(i);
						
						try {
							Date d = sdf.parse(program.startDateTime);
							 
							if (d.after(now)) {
								break;
							}
							
						} catch (Exception ex) {
							ex.printStackTrace();
							break;
						}
						
						i++;
					}
					
					// When i is 0, no programme has started yet and the stored index is left
					// unchanged.
					if (i > 0) {
						
						nowRunningIndex = i - 1;
						
						// Posting lets the new adapter be laid out before the smooth scroll
						// starts.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								listView.smoothScrollToPosition(nowRunningIndex);
							}
						});
								
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);				
				
				// Any failure sends the same request again for the same day after a pause, while that
				// day is still the one chosen.
				listView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The retry is skipped once another day has been selected.
						if (selectedDayItem.getTag() == cal) {
							loadProgrammesForDay(cal);
						}
					}
				}, TVPaprikaJsonHttpResponseHandler.RETRY_DELAY);
			}
									
		});
			
	}
	
	private void loadSelectedDayText(Calendar cal) {
		// Fills the dayLongFormat resource with the day name, the month name and the day of the
		// month.
		selectedDayName.setText(getString(R.string.dayLongFormat, getDayName(cal), getMonthName(cal), cal.get(Calendar.DAY_OF_MONTH)));
	}
	
	/**
	 * Monday maps to day_1, and Sunday ends up in the default branch.
	 */
	private String getDayShortName(Calendar calendar) {
		// The same weekday mapping is used by getDayName, with long names.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			return getString(R.string.day_1);
		case Calendar.TUESDAY:
			return getString(R.string.day_2);
		case Calendar.WEDNESDAY:
			return getString(R.string.day_3);
		case Calendar.THURSDAY:
			return getString(R.string.day_4);
		case Calendar.FRIDAY:
			return getString(R.string.day_5);
		case Calendar.SATURDAY:
			return getString(R.string.day_6);
		default:
			return getString(R.string.day_7);
		}
	}
	
	private String getDayName(Calendar calendar) {
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			return getString(R.string.day_1_name);
		case Calendar.TUESDAY:
			return getString(R.string.day_2_name);
		case Calendar.WEDNESDAY:
			return getString(R.string.day_3_name);
		case Calendar.THURSDAY:
			return getString(R.string.day_4_name);
		case Calendar.FRIDAY:
			return getString(R.string.day_5_name);
		case Calendar.SATURDAY:
			return getString(R.string.day_6_name);
		default:
			return getString(R.string.day_7_name);
		}
	}
	
	/**
	 * January is month_1, and December ends up in the default branch.
	 */
	private String getMonthName(Calendar calendar) {
		// Calendar months run from 0 for January to 11.
		switch (calendar.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			return getString(R.string.month_1_name);
		case Calendar.FEBRUARY:
			return getString(R.string.month_2_name);
		case Calendar.MARCH:
			return getString(R.string.month_3_name);
		case Calendar.APRIL:
			return getString(R.string.month_4_name);
		case Calendar.MAY:
			return getString(R.string.month_5_name);
		case Calendar.JUNE:
			return getString(R.string.month_6_name);
		case Calendar.JULY:
			return getString(R.string.month_7_name);
		case Calendar.AUGUST:
			return getString(R.string.month_8_name);
		case Calendar.SEPTEMBER:
			return getString(R.string.month_9_name);
		case Calendar.OCTOBER:
			return getString(R.string.month_10_name);
		case Calendar.NOVEMBER:
			return getString(R.string.month_11_name);
		default:
			return getString(R.string.month_12_name);
		}
	}
	
	/**
	 * Holds the four text views of one list row. It is created once per inflated row and stored in
	 * that row's tag.
	 */
	class ViewHolder {
		
		@InjectView(R.id.time) TextView time;
		@InjectView(R.id.episode) TextView episode;
		@InjectView(R.id.title) TextView title;
		@InjectView(R.id.description) TextView description;	
		
		public ViewHolder(View view) {
			Views.inject(this, view);
		}
		
	}
	
	private class ProgramAdapter extends ArrayAdapter<Programme> {

		public ProgramAdapter(Context context, int resource,
				List<Programme> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			ViewHolder holder;
			
			if (convertView != null) {
				// A recycled row already carries its holder in its tag.
				holder = (ViewHolder) convertView.getTag();
			} else {				
				convertView = getLayoutInflater(null).inflate(R.layout.listitem_program, parent, false);
				holder = new ViewHolder(convertView);
				
				convertView.setTag(holder);
			}
			
			// Both branches set a background because recycled rows keep the previous one. Odd
			// positions get the striped drawable, and even positions get a transparent colour.
			if (position % 2 == 1) {
				convertView.setBackgroundResource(R.drawable.listitem_program_even_bg);
			} else {
				convertView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
			
			Programme prog = getItem(position);
			
			holder.time.setText(prog.startTime);				
			// Cleared first so a recycled row never shows stale text. It stays empty when the
			// season is not a number or is 0 or less.
			holder.episode.setText("");
			
			try {
				
				int seasonnum = Integer.parseInt(prog.season);
				
				if (seasonnum > 0) {
				
					// Example: season "2" and episode "5" give "2. " plus the season word, then a
					// line break, then "5. " plus the episode word.
					holder.episode.setText(
						String.format(
							"%s. %s\n%s. %s",
							prog.season,
							getResources().getString(R.string.season),
							prog.episode,
							getResources().getString(R.string.episode)
						)
					);

				}
				
			} catch (Exception ex) {}			
			
			holder.title.setText(prog.title);
			// The lead text is rendered as HTML.
			holder.description.setText(Html.fromHtml(prog.lead));
			
			return convertView;
		}
		
	}
	
}
