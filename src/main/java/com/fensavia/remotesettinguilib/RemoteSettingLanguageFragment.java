/*
 * Setters store the lists, the checked label, the menu fragment and the remote-setting object. The
 * view is then built as a single-choice list, and the row whose label equals the checked label is
 * checked. A tap on a different row commits the choice in three steps: the menu fragment gets the
 * new label, the checked label is updated, and the matching language object is sent through the
 * remote-setting object. Those steps run either at once or only after OK in a confirmation dialog.
 * The activity kept by onAttach supplies the adapter context and the dialog strings.
 */
package com.fensavia.remotesettinguilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import tw.com.fensavia.streaminglib.RemoteSetting;
import tw.com.fensavia.streaminglib.StreamingRx;

/**
 * Lists device languages as single-choice rows. The label list, language map, language object list
 * and checked label must be set before the view is created; a row tap reads the map. The label list
 * and the object list are read at the same position, so they must match in length and order.
 */
public class RemoteSettingLanguageFragment extends RemoteSettingFragmentBase 
{
    private ListView languageList = null;
    private ArrayAdapter<String> languageAdapter = null;
    private ArrayList<String> languageListStr= null;
    /**
     * Read here only for the debug log in the row-tap handler; the language actually sent comes
     * from languageObjList at the tapped position.
     */
    private Map<RemoteSetting.Language, String> languageMap = null;
    private ArrayList<RemoteSetting.Language> languageObjList = null;
    
    /**
     * Label of the row currently committed. It is compared with a tapped label to ignore a tap on
     * the row already chosen, and it is used to restore the check when a change is cancelled.
     */
    private String checkStr = null;
    
    private View baseView = null;
    private StreamingRx _streamingRx = null;
    private RemoteSetting _remoteSetting = null;    
    private FragmentActivity _activity = null;
    private FragmentLevel _fragmentLevel = null;
    
    private boolean isTwoPages = false;
    private TextView languageTitle = null;
    
    private RemoteSettingMenuFragment menuFragment = null;
    
    /**
     * When true, a tap on a new row waits for the OK button of a dialog before changing the
     * language; when false the change is applied at once.
     */
    private boolean showLanguageResetDefault = false;
    
    public void setFragmentLevel(FragmentLevel level)
    {
        _fragmentLevel = level;
    }
    
    public void setStreamingRx(StreamingRx _rx)
    {
        _streamingRx = _rx;
        // A null receiver leaves any remote-setting object from an earlier call in place; the
        // row-tap handler needs it to be non-null.
        if(_streamingRx != null)
            _remoteSetting = _streamingRx.getRemoteSettingObj();
    }

    public void setTwoPages(boolean twoPages)
    {
        this.isTwoPages = twoPages;
    }
    
    public void setListStr(ArrayList<String> listStr)
    {
        this.languageListStr = listStr;
    }
    
    public void setMap(Map<RemoteSetting.Language, String> map)
    {
        this.languageMap = map;
    }
    
    public void setObjList(ArrayList<RemoteSetting.Language> objList)
    {
        this.languageObjList = objList;
    }
    
    public void setMenuFragment(RemoteSettingMenuFragment menu)
    {
        this.menuFragment = menu;
    }
    
    public void setChecked(String checked)
    {
        this.checkStr = checked;
    }
    
    /**
     * Replaces all four data values together and rebinds the list. It must run only after
     * onCreateView, since it uses the list view built there and the activity kept by onAttach.
     */
    public void updateLanguageList(ArrayList<String> listStr, Map<RemoteSetting.Language, String> map, ArrayList<RemoteSetting.Language> objList,
            String checked)
    {
        this.languageListStr = listStr;
        this.languageMap = map;
        this.languageObjList = objList;
        this.checkStr = checked;
        languageAdapter = 
                new ArrayAdapter<String>(_activity,
                                         android.R.layout.simple_list_item_single_choice,
                                         this.languageListStr);
        
        languageList.setAdapter(languageAdapter);
        // indexOf compares labels with equals and returns the first match, so with duplicate
        // labels the first such row is the one checked.
        languageList.setItemChecked(languageListStr.indexOf(checkStr), true);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        _activity = (FragmentActivity)activity;
    }
    
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container, 
                                    Bundle savedInstanceState) 
    {
        // Set layout here..
        baseView = inflater.inflate(R.layout.remote_setting_detail, container, false);
        
        languageTitle = (TextView)baseView.findViewById(R.id.remote_setting_detail_title);

        languageTitle.setText(R.string.remote_setting_device_language);
        
        languageList = (ListView)baseView.findViewById(R.id.remote_setting_detail_listview);
        
        // Single choice lets the list hold one checked row, which both the initial setItemChecked
        // and the cancel button rely on.
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        languageAdapter = 
                new ArrayAdapter<String>(_activity,
                                         android.R.layout.simple_list_item_single_choice,
                                         this.languageListStr);
        
        languageList.setAdapter(languageAdapter);
        
        languageList.setItemChecked(languageListStr.indexOf(checkStr), true);

        languageList.setItemsCanFocus(true);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
                // ArrayAdapter reports each row's position as its id, so id is the row index into
                // both the label list and the object list.
                final int selectedIndex = (int)id;
                final String item = languageListStr.get(selectedIndex);
                Log.d("Remote Setting Language", "item " + item + " checkStr " + checkStr + " lang " + 
                                    languageMap.get(languageObjList.get(selectedIndex)) + " " + languageObjList.get(selectedIndex));
                // A tap on the row already committed sends nothing and opens no dialog.
                if(!item.equals(checkStr))
                {
                    // ask before changing, the device restores to default
                    if(showLanguageResetDefault){
                        Dialog dialog = genDialog(_activity.getString(R.string.remote_setting_device_language),
                                                       _activity.getString(R.string.remote_setting_resotre_to_default_msg),
                                                       android.R.drawable.ic_dialog_alert, 
                                                       new DialogInterface.OnClickListener()
                                                       {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Commits in the same order as the immediate branch: first the
                                // menu label, then checkStr, then the device command.
                                menuFragment.updateLanguageInfo(item);
                                checkStr = item;
                                _remoteSetting.setLanguage(languageObjList.get(selectedIndex));
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The list has already moved its check to the tapped row, so
                                // cancel moves it back to the row of the label still committed.
                                languageList.setItemChecked(languageListStr.indexOf(checkStr), true);
                            }
                        });
                        dialog.show();
                    }else{
                        menuFragment.updateLanguageInfo(item);
                        checkStr = item;
                        _remoteSetting.setLanguage(languageObjList.get(selectedIndex));
                    }
                }
            }
            
        });
        
        // In single-page mode enterFragment is called, so setFragmentLevel must have been called
        // before the view is created; in two-page mode the fragment level is not touched.
        if(!isTwoPages){
            _fragmentLevel.enterFragment();
        }
        
        return baseView;
    }
    
    /**
     * Builds an alert with the given icon, title and message, and adds OK and Cancel buttons only
     * for the listeners that are non-null.
     */
    private Dialog genDialog(String title, String msg, int title_icon, DialogInterface.OnClickListener positiveEvent, DialogInterface.OnClickListener negativeEvent)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(_activity)
                                            .setIcon(title_icon)
                                            .setTitle(title)
                                            .setMessage(msg);
        if(positiveEvent != null){
            dialog.setPositiveButton(_activity.getString(R.string.button_ok), positiveEvent);
        }
        if(negativeEvent != null){
            dialog.setNegativeButton(_activity.getString(R.string.button_cancel), negativeEvent);
        }
        // Back and taps outside cannot dismiss the dialog, so one of its buttons has to close it;
        // with both listeners null it has no button.
        dialog.setCancelable(false);
        
        return dialog.create();
    }
    
    /**
     * Fixed numeric ids for fourteen languages, 0 through 13; as interface fields they are
     * implicitly public, static and final.
     */
    public interface Language_ID
    {
        final int LANG_ENGLISH = 0;
        final int LANG_FRENCH = 1;
        final int LANG_SPANISH = 2;
        final int LANG_GERMAN = 3;
        final int LANG_SIMP_CHINESE = 4;
        final int LANG_TRAD_CHINESE = 5;
        final int LANG_JAPANESE = 6;
        final int LANG_DUTCH = 7;
        final int LANG_DANISH = 8;
        final int LANG_ITALIAN = 9;
        final int LANG_POLISH = 10;
        final int LANG_RUSSIAN = 11;
        final int LANG_SWEDISH = 12;
        final int LANG_PORTUGUESE = 13;
    }

}
