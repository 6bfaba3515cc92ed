package com.syviria.react;

/**
 * The result screen of a finished quiz or PK round: the same screen as the old app's
 * MissionCompleteActivity, which reads the ".react_param" that ReactParamBuilder makes.
 */
public class NewMissionCompleteActivity extends com.syviria.oldapp.dreambook.activity.MissionCompleteActivity {
}
