package com.syviria.react;

/**
 * The result screen of a finished PK round, opened with the ".react_param" that ReactParamBuilder
 * makes; like MissionCompleteActivity, all behavior comes from BaseReactActivity.
 */
public class NewMissionCompleteActivity extends BaseReactActivity {
}
