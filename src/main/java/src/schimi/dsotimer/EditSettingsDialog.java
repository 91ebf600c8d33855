/*
 * Edits one stored alarm in a dialog. onStart looks the alarm up in AlarmStorage by the index
 * given to setAlarmID, and updateDialog then fills the spinners, text fields, checkbox and seek
 * bar from the alarm's job and attaches their listeners. Rows are shown or hidden by job kind:
 * Vorkommen jobs get level, units, seek bar and production time, other jobs get hours, minutes and
 * the special checkbox, and Buff jobs also get a target name without the special row. Listeners
 * keep the widgets in step while the user edits, and the OK button copies the widget values into
 * the alarm, saves through AlarmStorage and passes the alarm to the TimerFragment.
 * setTimerFragment and setAlarmID have to be called before the dialog starts.
 */
package src.schimi.dsotimer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import src.schimi.dsotimer.data.AlarmData;
import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.data.JobSubType;
import src.schimi.dsotimer.data.type.Buff;
import src.schimi.dsotimer.data.type.Vorkommen;
import src.schimi.dsotimer.fragments.TimerFragment;

//TODO die Auswahldialoge nur wenn nötig neu erstellen
public class EditSettingsDialog extends DialogFragment{
	/**
	 * Index into AlarmStorage's alarm list. -1 means no alarm was chosen, and then onStart fills
	 * nothing; the OK button also uses this index to fetch the alarm again.
	 */
	int alarmID=-1;
	private static final String TAG="EditSettingsDialog";
	private TimerFragment timerfragment;
	/**
	 * Alarm whose job decides row visibility and initial values. updateDialog or init sets it
	 * before any update method runs, since every one of them dereferences it.
	 */
	private AlarmData alarm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{
		View v=inflater.inflate(R.layout.settingsdialog, container);
		Log.d(TAG, "oncreateView"+this.getDialog());
		return v;
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "onStart"+this.getDialog());
		super.onStart();
		// Filling happens here, after the view exists, because every update method finds its
		// widgets through getView() and updateDialog also sets the dialog title.
		if(alarmID!=-1){
			// This local shadows the field; updateDialog copies it into the field for the other
			// update methods.
			AlarmData alarm=AlarmStorage.getInstance().getAlarms().get(alarmID);
			updateDialog(alarm,getActivity());
		}
	};
	
	public void setTimerFragment(TimerFragment timerfragment) {
		this.timerfragment = timerfragment;
	}
	public void setAlarmID(int id){
		this.alarmID=id;
	}
	
	private void updateDialog(AlarmData alarm, Context con){
		this.alarm=alarm;
		getDialog().setTitle(con.getResources().
				getString(R.string.settings)+": "+alarm.getJob().getName());
		
		// The type spinner is filled first because updateUnitSpinner reads its selected position
		// to pick the subtype whose maximum bounds the seek bar; updateLevelSpinner then sets
		// which rows are visible.
		updateTypeSpinner();
		updateLevelSpinner();
		updateTimeSpinners();
		updateNameTextField();
		updateSpecialCheckBoxValue();
		updateProductionTimeValue();
		updateUnitSpinner();
		
		
		initButtons(con);
		
		// Scrolls back to the top so the form opens at its first row rather than where the
		// scroller last stood.
		ScrollView scroller=(ScrollView) getView().findViewById(R.id.scroller);
		scroller.scrollTo(0, 0);
	}
	
	private void updateProductionTimeValue(){
		final EditText tf=(EditText)getView().findViewById(R.id.productionTimeTextField);
		//Prüfen, ob der TableRow anzuzeigen ist
		if(!(alarm.getJob() instanceof Vorkommen)){
          setVisibilityToTableRow(R.id.prodTimeRow, View.GONE);
		}else{
		  setVisibilityToTableRow(R.id.prodTimeRow, View.VISIBLE);
		  	Vorkommen v=(Vorkommen)alarm.getJob();
			int prodtimesec=v.getProductionTimeInSeconds();
			
			// The per-unit seconds are passed in as milliseconds, and the text is plain
			// concatenation without zero padding, so 1 minute and 5 seconds shows as "1:5"; the OK
			// button splits this text on ':' again.
			int mins=AlarmData.getMinutes(prodtimesec*1000);
			int sec=AlarmData.getSeconds(prodtimesec*1000);
			tf.setText(mins+":"+sec);
		}
		
		TextView v=(TextView)getView().findViewById(R.id.prodtimelabel);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), R.string.messageHintProductionTime,
						Toast.LENGTH_SHORT).show();
			}
		});
		// On Done, text without a colon shows an error toast and returns true to consume the
		// action. Text with a colon returns false, so the default Done handling goes on, and the
		// value is read later by the OK button.
		tf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// enter gedrückt
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event){
				boolean handled=false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {			  
					String values[]=tf.getText().toString().split(":");
					if(values.length>1){
						String minutes=values[0];
						String seconds=values[1];
					}else{
						Toast.makeText(getActivity(), R.string.messageErrorProductionTime,
								Toast.LENGTH_SHORT).show();
						handled=true;
					}
			    }
				return handled;
			}
			
		});
		
	}
	
	private void updateNameTextField(){
		// Only Buff jobs fill the name; a null target name is shown as an empty field. For other
		// jobs the row is hidden by updateLevelSpinner.
		if(alarm.getJob() instanceof Buff){
			TextView tv=(TextView)getView().findViewById(R.id.nameValue);
			Buff b=(Buff)alarm.getJob();
			
			if(b.getBuffTargetName()!=null){
				tv.setText(b.getBuffTargetName());
			}else{
				tv.setText("");
			}
			
		}
	}
	
	private void updateTimeSpinners(){
		// The hour list holds "0" to "119" and the minute list holds "0" to "59". Each item's text
		// equals its position, which setValueToSpinnerOrMax relies on.
		Spinner hourspinner=(Spinner)getView().findViewById(R.id.hourSpinner);
        // Spinner Drop down elemets
        ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getInts(120));
        hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        // attaching data adapter to spinner
        hourspinner.setAdapter(hourAdapter);
        
        Spinner minutesSpinner=(Spinner)getView().findViewById(R.id.minuteSpinner);
        ArrayAdapter<String> minuteAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,
        		getInts(60));
        minuteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        minutesSpinner.setAdapter(minuteAdapter);     
        
        
		int hours=alarm.getHours();
		int mins=alarm.getMinutes();
		Log.d(TAG, "hours: "+hours+" mins: "+mins);
		// Both branches show the stored hours and minutes as they are, clamped to the lists by
		// setValueToSpinnerOrMax.
		if(alarm.getJob().isSpecial()){
			setValueToSpinnerOrMax(hourspinner, hours); //keine 2 malnehmen
			setValueToSpinnerOrMax(minutesSpinner, mins);
		}else{
			setValueToSpinnerOrMax(hourspinner, hours);
			setValueToSpinnerOrMax(minutesSpinner, mins);
			
		}
	}

	/**
	 * Because the item at position p reads p, selecting a position selects that number. Values at
	 * or above the item count clamp to the last item; for example, 75 minutes on the 60-item list
	 * selects 59.
	 */
	private void setValueToSpinnerOrMax(Spinner spinner, int value){
		if(value<spinner.getCount()){
			spinner.setSelection(value, true);
		}else{
			spinner.setSelection(spinner.getCount()-1, true);
		}
		
	}
	
	private void updateSpecialCheckBoxValue(){
		//Checkbox entsprechend setzen
		CheckBox checkBox=(CheckBox)getView().findViewById(R.id.specialCheckBox);
		Log.d(TAG, "selected: "+alarm.getJob().isSpecial());
		// setChecked runs before this fill attaches its listener, so the initial state does not
		// trigger the halving or doubling of the time spinners.
		checkBox.setChecked(alarm.getJob().isSpecial());
		checkBox.setOnCheckedChangeListener(new SpecialCheckBoxOnCheckChangeListener());
		Log.d(TAG, "updateCheckBoxValue zuende");
	}
	
	public void updateUnitSpinner(){
		// For Vorkommen jobs, the seek bar maximum comes from the subtype currently selected in
		// the type spinner, matched by display name. The progress and the text field show the
		// stored unit count.
		if(alarm.getJob() instanceof Vorkommen){ //Wenn es ein Vorkommen ist
			final Vorkommen v=(Vorkommen)alarm.getJob();
			SeekBar unitSeekBar=(SeekBar)getView().findViewById(R.id.unitSeekBar);
			EditText textField=(EditText)getView().findViewById(R.id.seekBarValue);
			//typ auslesen, um die maximalen einheiten zu erhalten
			Spinner typeSpinner=(Spinner)getView().findViewById(R.id.typeSpinner);
			String subType=getSubTypes()[typeSpinner.getSelectedItemPosition()];
			JobSubType job=null;
			// Matching is by display name, and the last subtype with that name wins. If no name
			// matches, job stays null and is passed on as is.
			for(JobSubType typ:alarm.getJob().getSubTypes()){
				if(typ.getSelectionName(getActivity()).equals(subType)){
					job=typ;
				}
			}
			
			unitSeekBar.setMax(v.getMaxValueForSeekBar(job));
			unitSeekBar.setProgress(v.getAnzahl());
			textField.setText(""+v.getAnzahl());
			
			unitSeekBar.setOnSeekBarChangeListener(new UnitSeekBarChangeListener());
			// The text watcher calls updateProgressbar on every edit, so typed counts move the
			// seek bar.
			textField.addTextChangedListener(new VorkommenUnitTextFieldChangeListener());
			
		}else{
			return;
		}
	}
	
	private void updateTypeSpinner(){
		String[] subTypes=getSubTypes();
		// getSubTypes builds the names in list order, so this list index is also the spinner
		// position of the current subtype.
		int type=alarm.getJob().getSubTypes().indexOf(alarm.getJob().getSubType());
		
		Spinner typeSpinner=(Spinner)getView().findViewById(R.id.typeSpinner);
		ArrayAdapter<String> typeAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,
				subTypes);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setSelection(type, true);
		// The type listener resets the unit count and production time, or the time spinners,
		// whenever the user picks another subtype.
		typeSpinner.setOnItemSelectedListener(new TypeItemSelectedListener());
		Log.d(TAG, "initTypeSpinner zuende");
	}
	
	private void updateLevelSpinner(){
		Spinner levelSpinner=(Spinner)getView().findViewById(R.id.levelSpinner);
		// The level list holds "1" to "5", so level n sits at position n-1.
		ArrayAdapter<String> levelAdapter=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,
				getIntsWithout0(5));
		levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		levelSpinner.setAdapter(levelAdapter);
		levelSpinner.setOnItemSelectedListener(null); //Verhindern, dass das angestossen wird, wenn die Werte neu gesetzt werden
		
		if(alarm.getJob() instanceof Vorkommen){ //Wenn es ein Vorkommen ist
			setVisibilityToTableRow(R.id.specialRow, View.GONE);
			setVisibilityToTableRow(R.id.minutesRow, View.GONE);
			setVisibilityToTableRow(R.id.hourRow, View.GONE);
			setVisibilityToTableRow(R.id.nameRow, View.GONE);
			setVisibilityToTableRow(R.id.levelRow, View.VISIBLE);
			Vorkommen v=(Vorkommen)alarm.getJob();
			// For example, level 3 selects position 2.
			levelSpinner.setSelection(v.getLevel()-1,true); //abhängig vom ausgewählten Vorkommen
			
			setVisibilityToTableRow(R.id.seekBarRow, View.VISIBLE);
			setVisibilityToTableRow(R.id.unitsRow, View.VISIBLE);
		}else{
			setVisibilityToTableRow(R.id.levelRow, View.GONE);
			setVisibilityToTableRow(R.id.unitsRow, View.GONE);
			setVisibilityToTableRow(R.id.seekBarRow, View.GONE);
			setVisibilityToTableRow(R.id.nameRow, View.GONE);
			setVisibilityToTableRow(R.id.minutesRow, View.VISIBLE);
			setVisibilityToTableRow(R.id.hourRow, View.VISIBLE);
			setVisibilityToTableRow(R.id.specialRow, View.VISIBLE);
		}
		
		// This runs after the branch above and overrides it for Buff jobs: the special row is
		// hidden and the name row is shown.
		if(alarm.getJob() instanceof Buff){
			
			setVisibilityToTableRow(R.id.specialRow, View.GONE); //Buffs nie special
			setVisibilityToTableRow(R.id.nameRow, View.VISIBLE);
		}
		
		levelSpinner.setOnItemSelectedListener(new LevelItemSelectedListener());
		
		getView().findViewById(R.id.scroller).invalidate();
		Log.d(TAG, "initLevelSpinner zuende");
	
	}
	
	private void setVisibilityToTableRow(int resID, int visibility){
		 // The cast assumes every id passed here belongs to a TableRow in the layout.
		 TableRow row=(TableRow)getView().findViewById(resID);
		 row.setVisibility(visibility);
		
	}
	
	/**
	 * Takes the alarm directly and fills the same widgets as updateDialog, except the title, the
	 * name field and the production time, and it does not reset the scroll position. The view must
	 * already exist. The OK button still fetches its alarm through alarmID, not through this
	 * parameter.
	 */
	public void init(final DSOTimerActivity act,final AlarmData alarm){
		this.alarm=alarm;
		
		updateTypeSpinner();
		updateLevelSpinner();
		updateTimeSpinners();
		updateSpecialCheckBoxValue();
		updateUnitSpinner();
		
		initButtons(act);
		
	}
	
	private void initButtons(final Context con){
		//Ok-Button
		Button okButton=(Button)getView().findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fetches the alarm from storage by alarmID instead of using the field, so alarmID
				// must be a valid index when OK is pressed.
				final AlarmData alarm=AlarmStorage.getInstance().getAlarms().get(alarmID);
				Spinner hourspinner = (Spinner) getView().findViewById(R.id.hourSpinner);
				//TODO die anderen Spinner nur bearbeiten, wenn es auch aktiv ist
				Spinner typeSpinner=(Spinner)getView().findViewById(R.id.typeSpinner);
				CheckBox specialCheckBox=(CheckBox)getView().findViewById(R.id.specialCheckBox);
				
				Spinner minutesSpinner=(Spinner)getView().findViewById(R.id.minuteSpinner);
				//die neuen Daten in das Alarmobjekt uebernehmen
				boolean specialChecked=specialCheckBox.isChecked();
				int hours = Integer.parseInt(hourspinner.getSelectedItem().toString());
				int minutes = Integer.parseInt(minutesSpinner.getSelectedItem().toString());
				// For example, 1 hour 30 minutes gives 90, and with special checked the stored
				// duration becomes 180. This mirrors the halving shown in the spinners when the
				// checkbox is checked.
				int mins=hours*60+minutes;
				if(specialChecked){
					alarm.setDuration(2*mins);
				}else{
					alarm.setDuration(mins);
				}
				//neuer Typ auslesen und den alten dann austauschen
				
				String type=typeSpinner.getSelectedItem().toString();
				// The new subtype is found by display name, as in updateUnitSpinner, and is set
				// only when it differs from the current one.
				JobSubType job=null;
				for(JobSubType typ:alarm.getJob().getSubTypes()){
					if(typ.getSelectionName(getActivity()).equals(type)){
						job=typ;
					}
				}
				if(!alarm.getJob().getSubType().equals(job)){ //Änderungen nur, wenns geändert wurde
					alarm.getJob().setSubType(job);
				}
				
				alarm.getJob().setSpecial(specialChecked);
				
				//Wenn zeiten jetzt Vorkommen sind: Neue produktionszeit:
				if(alarm.getJob() instanceof Vorkommen){
					Vorkommen vorkommen=(Vorkommen)alarm.getJob();		
					
					EditText tf=(EditText)getView().findViewById(R.id.productionTimeTextField);
					// Accepts only "min:sec". Input without a colon or with non-numeric parts
					// leaves the production time unchanged.
					String values[]=tf.getText().toString().split(":");
					// The production time is updated before the duration block below, because that
					// block reads it.
					if(values.length>1&&isParsableToInt(values[0])&&isParsableToInt(values[1])){
						int min=Integer.parseInt(values[0]);
						int sek=Integer.parseInt(values[1]);
						Log.d(TAG, "min: "+min+" sec: "+sek);
						vorkommen.setProductionTimeInSeconds(min*60+sek);
					}
				}
				
				//neues Level & neue Anzahl auslesen und danach die Duration berechnen
				if(alarm.getJob() instanceof Vorkommen){
					Spinner levelSpinner=(Spinner)getView().findViewById(R.id.levelSpinner);
					final Vorkommen vorkommen=(Vorkommen)alarm.getJob();			
					
					int level=Integer.parseInt(levelSpinner.getSelectedItem().toString());
					Log.d(TAG, "level spinner selected: "+level);
					vorkommen.setLevel(level);
					
					SeekBar unitsBar=(SeekBar)getView().findViewById(R.id.unitSeekBar);
					int anzahl=unitsBar.getProgress();
					vorkommen.setAnzahl(anzahl);
					// Duration is production seconds times units divided by level, all in integer
					// arithmetic. For example, 120 s × 30 units / level 2 gives 1800 s, which is
					// 30 minutes; 90 s would truncate to 1 minute. This replaces the duration
					// taken from the time spinners above. The level comes from a 1 to 5 list, so
					// the divisor is at least 1.
					int dauerInSekunden=vorkommen.getProductionTimeInSeconds()*anzahl/level;
					int dauerInMinuten=dauerInSekunden/60;
					Log.d(TAG, "mins: "+dauerInMinuten);
					alarm.setDuration(dauerInMinuten);
				}
				if(alarm.getJob() instanceof Buff){
					TextView nameTextField=(TextView)getView().findViewById(R.id.nameValue);
					Buff b=(Buff)alarm.getJob();			
					
					String name=nameTextField.getText().toString();
					b.setBuffTargetName(name);
				}
				
				// Saves after every field has been copied, then hands the edited alarm to the
				// timer fragment, which must have been set through setTimerFragment.
				AlarmStorage.getInstance().saveCurrentData(getActivity());
				
				Log.d(TAG, "fragment: "+timerfragment);
				
				
				timerfragment.stopAlarm(alarm,con);
				dismiss();
			}
		});
		//Cancel Button
		Button cancelButton=(Button)getView().findViewById(R.id.cancelButton);
		// Cancel only closes the dialog. The alarm is left as it was, because widget values reach
		// it only in the OK handler.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private String[] getSubTypes(){
		// Display names in subtype-list order, so an index in this array matches both a spinner
		// position and an index in getSubTypes().
		String[] subTypes=new String[alarm.getJob().getSubTypes().size()];
		for(int i=0;i<alarm.getJob().getSubTypes().size();i++){
			subTypes[i]=alarm.getJob().getSubTypes().get(i).getSelectionName(getActivity());
		
		}
		Log.d(TAG, "subTypes: "+Arrays.toString(subTypes));
		return subTypes;
	}
	
	private String[] getIntsWithout0(int i, int schritt){
		//ohne 0
		String ints[]=new String[i/schritt];
		Log.d(TAG, "init: "+ints.length);
		int j=0;
		for(int k=schritt;k<i+schritt;k+=schritt){
			Log.d(TAG, k+"");
			ints[j++]=k+"";
		}
		return ints;
	}

    /**
     * Gives "1" to "i"; for example, 5 gives "1" through "5".
     */
    private String[] getIntsWithout0(int i){
    	//Zahlen von 1 bis i
    	String ints[]=new String[i];
		for(int j=0;j<i;j++)
			ints[j]=(j+1)+"";
		return ints;
	}
    
    /**
     * Gives "0" to "i-1", so each item's position equals its value.
     */
    private String[] getInts(int i){
    	String ints[]=new String[i];
		for(int j=0;j<i;j++)
			ints[j]=j+"";
		return ints;
	}
    
    private void updateProgressbar(){
		//progressbar entsprechend setzen
		EditText textField=(EditText)getView().findViewById(R.id.seekBarValue);
		String text=textField.getText().toString();
		SeekBar progressBar=(SeekBar)getView().findViewById(R.id.unitSeekBar);
		// Empty or non-numeric text leaves the seek bar unchanged. Values above the maximum clamp
		// the bar and rewrite the field. That setText fires the watcher once more, and then the
		// value equals the maximum, so no further rewrite happens.
		if(isParsableToInt(text)){
			int value=Integer.parseInt(text);
			if(value<=progressBar.getMax()){
				progressBar.setProgress(value);
			}else{
				progressBar.setProgress(progressBar.getMax());
				textField.setText(progressBar.getMax()+"");
			}
			
		}
	}
    
    /***
	 * Prüft, ob in ein String ein Int steckt
	 */
	public boolean isParsableToInt(String str){
		// Returns false for empty or non-numeric text, for null, and for numbers outside int
		// range, since Integer.parseInt throws NumberFormatException in each of those cases.
		boolean bool;
		try{
			Integer.parseInt(str);
			bool = true;
		}
		catch(NumberFormatException nfe){
			bool = false;
		}
		return bool;
	}
	/**
	 * Checking the box halves the shown hours and minutes, and unchecking doubles them, each with
	 * integer arithmetic and clamped to the lists. For example, 3 h 45 m becomes 1 h 22 m, and
	 * unchecking then gives 2 h 44 m, so odd values lose one. Doubling 45 minutes gives 90, which
	 * clamps to 59. An IndexOutOfBoundsException is caught and only logged.
	 */
	private void updateHoursAndMinutesAfterSpecialCheckBoxChange(){
				try{
					CheckBox specialCheckBox=(CheckBox)getView().findViewById(R.id.specialCheckBox);
					
					Spinner hourspinner = (Spinner) getView().findViewById(R.id.hourSpinner);
					Spinner minutesSpinner = (Spinner) getView().findViewById(R.id.minuteSpinner);
					int hours = Integer.parseInt(hourspinner.getSelectedItem().toString());
					int mins = Integer.parseInt(minutesSpinner.getSelectedItem().toString());
					if(specialCheckBox.isChecked()){ //Anzahl halbieren
						setValueToSpinnerOrMax(hourspinner, hours/2);
						setValueToSpinnerOrMax(minutesSpinner, mins/2);
					}else{
						setValueToSpinnerOrMax(hourspinner, hours*2);
						setValueToSpinnerOrMax(minutesSpinner, mins*2);
					}
					
					Log.d(TAG, "check3");
				}catch(IndexOutOfBoundsException e){
					Log.d(TAG, e.toString());
				}
			}

	// Listener
	class TypeItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			// For Vorkommen jobs, a new subtype resets the seek bar maximum, its progress and the
			// count field to that type's default. It also sets the production-time field to the
			// type's per-unit seconds. Setting the count field also fires the text watcher, which
			// syncs the bar again.
			if(alarm.getJob() instanceof Vorkommen){ //Die Einheitenanzahl wird gesetzt
				Vorkommen v=(Vorkommen)alarm.getJob();
				
				String subType=getSubTypes()[position];
				JobSubType job=null;
				//passenden Typ finden und den dann unten verwenden
				for(JobSubType typ:alarm.getJob().getSubTypes()){
					if(typ.getSelectionName(getActivity()).equals(subType)){
						job=typ;
					}
				}
				Log.d(TAG, "job: "+job);
				
				SeekBar bar=(SeekBar)getView().findViewById(R.id.unitSeekBar);
				EditText text=(EditText)getView().findViewById(R.id.seekBarValue);
				bar.setMax(v.getMaxValueForSeekBar(job));
				bar.setProgress(Vorkommen.getDefaultValueForType(job));
				text.setText(Vorkommen.getDefaultValueForType(job)+"");
				Log.d(TAG, "hier beim vorkommen");
				
				//Produktionszeit einder Einheit
				EditText durationField=(EditText)getView().findViewById(R.id.productionTimeTextField);
				int prodtimesec=Vorkommen.getSecondsForUnit(job);
				
				int mins=AlarmData.getMinutes(prodtimesec*1000);
				int sec=AlarmData.getSeconds(prodtimesec*1000);
				durationField.setText(mins+":"+sec);
			}else{
				
				Log.d(TAG, "subtype item selected");
				String subType=getSubTypes()[position];
				JobSubType job=null;
				//passenden Typ finden und den dann unten verwenden
				for(JobSubType typ:alarm.getJob().getSubTypes()){
					if(typ.getSelectionName(getActivity()).equals(subType)){
						job=typ;
					}
				}
				Log.d(TAG, "jobsubtype: "+job);
				// Other jobs take the subtype's default minutes and convert them to milliseconds,
				// halved when special is checked. For example, 90 minutes gives 5,400,000 ms, or
				// 2,700,000 ms with special checked.
				int mins=job.getDefaultDuration();
				long inMS=mins*60*1000;
				//Wenn special noetig, durch 2 teilen
				CheckBox checkBox=(CheckBox)getView().findViewById(R.id.specialCheckBox);
				if(checkBox.isChecked()){
					inMS/=2;
				}
				
				Spinner hourspinner = (Spinner) getView().findViewById(R.id.hourSpinner);
				Spinner minutesSpinner = (Spinner) getView().findViewById(R.id.minuteSpinner);
				
				// Unlike setValueToSpinnerOrMax, these calls select the positions directly without
				// clamping.
				hourspinner.setSelection(AlarmData.getHours(inMS),true);
				minutesSpinner.setSelection(AlarmData.getMinutes(inMS),true);
				
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	// Listener
	class LevelItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Only logs the position; the chosen level is read from the spinner when OK is
			// pressed.
			Log.d(TAG, "selected "+position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	// Listener
	class VorkommenUnitTextFieldChangeListener implements
			TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
				// Each edit of the count field resyncs the seek bar through updateProgressbar.
				updateProgressbar();
		}
	}

	// Listener
	class SpecialCheckBoxOnCheckChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Any change to the checkbox halves or doubles the time spinners; the alarm itself
			// changes only on OK.
			updateHoursAndMinutesAfterSpecialCheckBoxChange();
		}
	}

	// Listener
	class UnitSeekBarChangeListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			//Nichts tun
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// nichts tun
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			//Aktualisieren der Anzeige
			if(fromUser){
				TextView view=(TextView)getView().findViewById(R.id.seekBarValue);
				view.setText(progress+"");
				
			}
		}
	}
}
