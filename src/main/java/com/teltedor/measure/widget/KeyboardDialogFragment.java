/*
 * Runs a keypad dialog in which the user types up to five numeric measurements on tabs, for walls,
 * doors, windows, wall openings, beams, pillars and other room items chosen by the "type"
 * argument. onCreate reads the arguments and the precision preference, and initViews labels the
 * tabs and fills them from any model passed in. Each tab keeps its digits in its own list, which
 * keypad taps edit and event 17 overwrites with a measured value. A closing key fills defaults for
 * untouched tabs, buildResult turns the lists into a KeyBoardModel, and validateAndDismiss checks
 * the values and reports to SaveCallback. Values are held in millimetres; precision 1 shows them
 * in centimetres.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.config.MeasureConfig;
import com.teltedor.measure.floorplan.KeyBoardModel;
import com.teltedor.measure.floorplan.Opening;
import com.teltedor.measure.floorplan.StructureModel;
import com.teltedor.measure.util.Event;
import com.teltedor.measure.util.EventBus2;
import com.teltedor.measure.util.EventListener;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.PreferenceHelper;
import com.teltedor.measure.util.TitleEvent;

import java.util.ArrayList;

public class KeyboardDialogFragment extends DialogFragment implements View.OnClickListener,
        EventListener {

    /**
     * Structure model from the "box_model" argument; it fills the tabs in initViews, and
     * validateAndDismiss cancels when its boxesType differs from dialogType.
     */
    private StructureModel boxModel;
    /**
     * Opening model from the "open_model" argument; for types 1001 to 1004 it fills the tabs in
     * initViews.
     */
    private Opening openModel;
    /**
     * Built fresh by each buildResult call and passed to onSaveData; it stays null until a closing
     * key runs buildResult for a type that buildResult handles.
     */
    private KeyBoardModel resultModel;
    private SaveCallback callback;

    private View rootView;
    private EditText inputEdit;
    private TextView keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven,
            keyEight, keyNine, keyZero, confirmKey, closeKey;
    private TextView tabOne, tabTwo, deleteKey, clearKey, okKey;
    /**
     * Taken from the "type" argument; it picks the tab labels, the result fields and the checks.
     * initViews rewrites 2004 to 2002.
     */
    private int dialogType;
    private OpenToolView openView;
    private BoxToolView boxView;
    private PillarToolView pillarView;
    /**
     * From the "linetype" argument; for type 31, value 1 shows tab five as an auxiliary wall
     * length stored in wallDiagonal, and 0 hides tab five.
     */
    private int lineType;
    /**
     * Index 0 to 4 of the tab whose list receives digit keys, deletes and event 17 values.
     */
    private int currentTab = 0;
    /**
     * Code of the last delete key: 5 removes the last digit, 6 clears the list.
     */
    private int pendingAction = -1;
    /**
     * Despite its name, this flag guards tab index 1. While it is true for types 31 and 1001 to
     * 1003, showing that tab or pressing a closing key reloads the default height from
     * MeasureConfig. A prefilled openModel, a key or delete on that tab, or an event value for it
     * sets the flag false.
     */
    private boolean firstUntouched = true;
    /**
     * Same guard for tab index 2 of type 31, where the default is MeasureConfig.wallThickness.
     */
    private boolean secondUntouched = true;
    /**
     * Created with the fragment; postShowDigits queues display updates from onEvent on it.
     */
    private Handler handler = new Handler();
    /**
     * Set true just before validateAndDismiss calls the callback, so onDestroy does not send a
     * second onCancel.
     */
    private boolean finished = false;
    /**
     * One list per tab. It holds digits as Integers from the keypad or as Characters from
     * toDigits, and each element is read through toString. For types 1004, 2001 and 2004, tapping
     * tab one also appends the selected name String.
     */
    ArrayList firstValues;
    ArrayList secondValues;
    ArrayList thirdValues;
    ArrayList fourthValues;
    ArrayList fifthValues;
    TextView tabThree;
    TextView tabFour;
    TextView tabFive;
    /**
     * Parsed tab values that buildResult sets, in millimetres and rounded up to an even number.
     */
    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int fourthValue;
    private int fifthValue;
    /**
     * Tab that selectTab highlights after each click. Tab one of a name type sets this to 0 but
     * leaves currentTab unchanged, so highlight and input can differ.
     */
    private int tabIndex = 0;
    /**
     * From the "precision" preference, default 2. At 2 the input is in millimetres. At 1 it is in
     * centimetres: toDigits drops the last digit and digitsToValue multiplies by ten. Any other
     * value leaves digits unscaled.
     */
    private int precision;
    /**
     * The five tabs in order 0 to 4, so an index from selectTab matches currentTab.
     */
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();
    /**
     * Reloaded at the start of every onClick from the tool view that matches dialogType;
     * buildResult and validateAndDismiss read it for types 1001 to 2004.
     */
    String name;
    /**
     * Must run after buildResult, because it checks the value fields and resultModel that
     * buildResult left. A failed check shows a toast and calls onCancel. A passed check calls
     * onSaveData with resultModel. Every path ends in dismiss.
     */
    final void validateAndDismiss() {
        // A prefilled structure of another type cannot be saved through this dialog. initViews
        // changes boxesType from 2004 to 2002 so pillar dialogs still pass this check.
        if (boxModel != null) {
            if (dialogType != boxModel.boxesType) {
                Toast.makeText(getActivity(), "不能更改类型", Toast.LENGTH_SHORT).show();
                finished = true;
                callback.onCancel();
                dismiss();
                return;
            }
        }
        // The limits below are in millimetres, after rounding to even. For example, at precision 1
        // a typed "360" is checked as 3600.
        switch (dialogType) {
            case 31:
                // A wall needs a length of 20 to 20000 and a height of 1000 to 8000. For example,
                // 3600 by 2800 is saved, while a length of 18 or a height of 8002 is cancelled.
                if (firstValue < 20) {
                    Toast.makeText(getActivity(), "输入长度过短！", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else if (20000 < firstValue) {
                    Toast.makeText(getActivity(), "输入长度过长！", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else if (secondValue < 1000) {
                    Toast.makeText(getActivity(), "输入高度过小！", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else if (8000 < secondValue) {
                    Toast.makeText(getActivity(), "输入高度过大！", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else {
                    if (callback != null) {
                        finished = true;
                        // An accepted height becomes the new MeasureConfig.ceilingHeight, which
                        // the next wall dialog loads into tab index 1 while that tab is untouched.
                        if (secondValue != MeasureConfig.ceilingHeight) {
                            MeasureConfig.ceilingHeight = secondValue;
                        }
                        callback.onSaveData(resultModel);
                    }
                }
                break;
            case 32:
                // A single wall thickness may be 0 to 500 inclusive, so 0 and 500 both pass here.
                if (firstValue < 0) {
                    Toast.makeText(getActivity(), "墙厚输入过小", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else if (500 < firstValue) {
                    Toast.makeText(getActivity(), "墙厚输入过大", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else {
                    if (callback != null) {
                        finished = true;
                        callback.onSaveData(resultModel);
                    }
                }
                break;
            case 33:
                // Both thicknesses must lie strictly between 0 and 500, so 0 and 500 are cancelled
                // here although case 32 accepts them.
                if (firstValue <= 0) {
                    Toast.makeText(getActivity(), "墙1厚输入过小", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else if (500 <= firstValue) {
                    Toast.makeText(getActivity(), "墙1厚输入过大", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else if (secondValue <= 0) {
                    Toast.makeText(getActivity(), "墙2厚输入过小", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else if (500 <= secondValue) {
                    Toast.makeText(getActivity(), "墙2厚输入过大", Toast.LENGTH_SHORT).show();
                    finished = true;
                    callback.onCancel();
                } else {
                    if (callback != null) {
                        finished = true;
                        callback.onSaveData(resultModel);
                    }
                }
                break;

            //直窗，窗高，离地，边距，台厚
            //波窗，窗宽，窗高，离地，边距，进深
            case 1001:
                // A straight window only needs a non-zero height. An empty list reads as 0 through
                // digitsToValue.
                if (callback != null) {
                    if (secondValue == 0) {
                        Toast.makeText(getActivity(), "请输入窗高！", Toast.LENGTH_SHORT).show();
                        finished = true;
                        callback.onCancel();
                    } else {
                        finished = true;
                        callback.onSaveData(resultModel);
                    }
                }
                break;
            case 1002:
                if (callback != null) {
                    if (secondValue == 0) {
                        Toast.makeText(getActivity(), "请输入窗高！", Toast.LENGTH_SHORT).show();
                        finished = true;
                        callback.onCancel();
                    } else if (fifthValue == 0) {
                        Toast.makeText(getActivity(), "请输入进深！", Toast.LENGTH_SHORT).show();
                        finished = true;
                        callback.onCancel();
                    } else {
                        finished = true;
                        callback.onSaveData(resultModel);
                    }
                }
                break;

            case 1003:
                if (callback != null) {
                    if (secondValue == 0) {
                        Toast.makeText(getActivity(), "请输入门高！", Toast.LENGTH_SHORT).show();
                        finished = true;
                        callback.onCancel();
                    } else {
                        finished = true;
                        callback.onSaveData(resultModel);
                    }
                }
                break;
            case 1004:

                if (callback != null) {
                    // String.contains tests whether the name occurs inside the listed text. Such
                    // items only need a position, while any other name needs a length from tab
                    // four and a width from tab five.
                    if ("水表、燃气表、上水口、开关、强插、弱插、门禁".contains(name)) {
                        finished = true;
                        callback.onSaveData(resultModel);
                    } else {
                        if (fourthValue == 0) {
                            Toast.makeText(getActivity(), "请输入长度！", Toast.LENGTH_SHORT).show();
                            finished = true;
                            callback.onCancel();
                        } else {
                            if (fifthValue == 0) {
                                Toast.makeText(getActivity(), "请输入宽度！", Toast.LENGTH_SHORT).show();
                                finished = true;
                                callback.onCancel();
                            } else {
                                finished = true;
                                callback.onSaveData(resultModel);
                            }
                        }
                    }
                }
                break;

            // These types are saved without any range check.
            case 2001:
                if (callback != null) {
                    finished = true;
                    callback.onSaveData(resultModel);
                }
                break;
            case 2002:
                if (callback != null) {
                    finished = true;
                    callback.onSaveData(resultModel);
                }
                break;
            case 4001:
            case 3002:
            case 2003:
                if (callback != null) {
                    finished = true;
                    callback.onSaveData(resultModel);
                }
                break;
            case 2004:
                if (callback != null) {

                    // A pillar needs a non-zero length from tab four and a non-zero width from tab
                    // five.
                    if (fourthValue == 0) {
                        Toast.makeText(getActivity(), "请输入柱长！", Toast.LENGTH_SHORT).show();
                        finished = true;
                        callback.onCancel();
                    } else {
                        if (fifthValue == 0) {
                            Toast.makeText(getActivity(), "请输入柱宽！", Toast.LENGTH_SHORT).show();
                            finished = true;
                            callback.onCancel();
                        } else {
                            finished = true;
                            callback.onSaveData(resultModel);
                        }
                    }
                }
                break;

            // Types not listed here neither save nor cancel. finished stays false, so onDestroy
            // sends onCancel after the dismiss below when a callback is set.
            default:
                break;
        }

        // Reached after every case, whether the values were saved or cancelled.
        dismiss();

    }

    /**
     * Turns the five digit lists into ints with digitsToValue and rounds each up to even. It then
     * copies them into a new KeyBoardModel whose fields depend on dialogType. A type not matched
     * below leaves resultModel as it was.
     */
    final void buildResult(ArrayList firstvalue, ArrayList secondvalue, ArrayList thirdvalue, ArrayList fourthvalue,
                           ArrayList fifthvalue) {
        // For 1004, 2001 and 2004, tab one holds the name String, which Integer.parseInt cannot
        // read. For these types and 2002, firstValue keeps its earlier value, which is 0 unless
        // set before.
        if (dialogType != 1004
                && dialogType != 2001
                && dialogType != 2004
                && dialogType != 2002) {
            firstValue = digitsToValue(firstvalue);
            firstValue = roundUpToEven(firstValue);
        }

        secondValue = digitsToValue(secondvalue);
        thirdValue = digitsToValue(thirdvalue);
        fourthValue = digitsToValue(fourthvalue);
        fifthValue = digitsToValue(fifthvalue);

        // Rounding example: 1235 becomes 1236 and 2800 stays 2800. At precision 1 every value is
        // already a multiple of ten and so even.
        secondValue = roundUpToEven(secondValue);
        thirdValue = roundUpToEven(thirdValue);
        fourthValue = roundUpToEven(fourthValue);
        fifthValue = roundUpToEven(fifthValue);
        if (dialogType == 31) {
            resultModel = new KeyBoardModel(31);
            resultModel.wallLength = firstValue;
            resultModel.wallHeight = secondValue;
            resultModel.wallThick = thirdValue;
            // With lineType 1, tab five is the auxiliary wall length, shown for that line type in
            // initViews; otherwise it goes to wallAngel.
            if (lineType == 1) {
                resultModel.wallDiagonal = fifthValue;
            } else {
                resultModel.wallAngel = fifthValue;
            }

        } else if (dialogType == 1003) {
            resultModel = new KeyBoardModel(1003);

            resultModel.doorWidth = firstValue;
            resultModel.doorHeight = secondValue;
            resultModel.doorMargin = thirdValue;
            resultModel.doorStageHeight = fifthValue;

        } else if (dialogType == 2003) {
            resultModel = new KeyBoardModel(2003);

            resultModel.beamWidth = firstValue;
            resultModel.beamGround = secondValue;
            resultModel.beamMargin = fifthValue;

        } else if (dialogType == 1001) {
            resultModel = new KeyBoardModel(1001);

            resultModel.straightWinWidth = firstValue;
            resultModel.straightWinHeight = secondValue;
            resultModel.straightWinMargin = thirdValue;
            resultModel.straightWinGround = fourthValue;
            resultModel.straightWinThick = fifthValue;
        } else if (dialogType == 1002) {
            resultModel = new KeyBoardModel(1002);

            resultModel.waveWinWidth = firstValue;
            resultModel.waveWinHeight = secondValue;
            resultModel.waveWinMargin = thirdValue;
            resultModel.waveWinGround = fourthValue;
            resultModel.waveWinDepth = fifthValue;

        } else if (dialogType == 2001) {
            resultModel = new KeyBoardModel(2001);
            resultModel.name = name;
            resultModel.stinkpotDis1 = secondValue;
            resultModel.stinkpotDis2 = fifthValue;

        } else if (dialogType == 2002) {
            resultModel = new KeyBoardModel(2002);
            resultModel.stinkpotDis1 = secondValue;
            resultModel.stinkpotDis2 = thirdValue;
            // For 2002, round shapes keep only a diameter from tab five, and other shapes keep a
            // length from tab four and a width from tab five.
            if ("圆柱".equals(name) || "裸管道".equals(name)) {
                resultModel.diameter = fifthValue;
            } else {
                resultModel.specificwayLength = fourthValue;
                resultModel.specificwayWidth = fifthValue;
            }
            resultModel.name = name;

        } else if (dialogType == 1004) {

            resultModel = new KeyBoardModel(1004);
            resultModel.name = name;
            // Uses the same name text as validateAndDismiss and initViews. Listed items store only
            // ground height and a margin, which initViews shows on tab five.
            if ("水表、燃气表、上水口、开关、强插、弱插、门禁".contains(name)) {
                resultModel.boxGround = secondValue;
                resultModel.boxMargin = fifthValue;
            } else {
                resultModel.boxGround = secondValue;
                resultModel.boxMargin = thirdValue;
                resultModel.boxWidth = fifthValue;
                resultModel.boxLength = fourthValue;
            }

        } else if (dialogType == 32) {
            resultModel = new KeyBoardModel(32);

            resultModel.closeLength1 = firstValue;

        } else if (dialogType == 33) {
            resultModel = new KeyBoardModel(33);

            resultModel.closeLength1 = firstValue;
            resultModel.closeLength2 = secondValue;

        } else if (dialogType == 2004) {
            resultModel = new KeyBoardModel(2004);
            resultModel.name = name;
            resultModel.pillarDis1 = secondValue;
            resultModel.pillarDis2 = thirdValue;
            resultModel.pillarLength = fourthValue;
            resultModel.pillarWidth = fifthValue;
        } else if (dialogType == 3002) {
            // The arc wall's fields as setArcWall reads them: width, depth, margin and thickness.
            resultModel = new KeyBoardModel(3002);
            resultModel.reservedScale = firstValue;
            resultModel.reserved1 = secondValue;
            resultModel.reserved2 = thirdValue;
            resultModel.reserved3 = fifthValue;
        } else if (dialogType == 4001) {
            resultModel = new KeyBoardModel(4001);
            resultModel.roomWallLength1 = firstValue;
            resultModel.roomWallLength2 = secondValue;
            resultModel.roomWallDistance = thirdValue;
            resultModel.roomWallHeight = fifthValue;
        }


    }

    /**
     * Sends every key and tab to onClick. It must follow initViews, which finds these views.
     */
    private void bindListeners() {
        keyOne.setOnClickListener(this);
        keyTwo.setOnClickListener(this);
        keyThree.setOnClickListener(this);
        keyFour.setOnClickListener(this);
        keyFive.setOnClickListener(this);
        keySix.setOnClickListener(this);
        keySeven.setOnClickListener(this);
        keyEight.setOnClickListener(this);
        keyNine.setOnClickListener(this);
        keyZero.setOnClickListener(this);
        confirmKey.setOnClickListener(this);
        closeKey.setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        tabFive.setOnClickListener(this);
        deleteKey.setOnClickListener(this);
        clearKey.setOnClickListener(this);
        okKey.setOnClickListener(this);

    }

    /**
     * Clears the selection on all five tabs and then selects one. tabindex must be 0 to 4.
     */
    private void selectTab(int tabindex) {
        for (TextView ts : tabViews) {
            ts.setSelected(false);
        }
        tabViews.get(tabindex).setSelected(true);
    }

    /**
     * Odd values go up by one: 7 becomes 8 and -3 becomes -2; 0 stays 0.
     */
    private int roundUpToEven(int value) {
        if (value % 2 != 0) {
            value++;
            return value;
        } else {
            return value;
        }
    }

    /**
     * Finds the views, sets tab labels and visibility for dialogType, fills the lists from
     * openModel or boxModel, and shows tab one. It needs the dialogType, models and precision read
     * in onCreate, and runs before bindListeners.
     */
    private void initViews() {
        pillarView = (PillarToolView) rootView.findViewById(R.id.pillar_view);
        openView = (OpenToolView) rootView.findViewById(R.id.open_view);
        boxView = (BoxToolView) rootView.findViewById(R.id.box_view);
        inputEdit = (EditText) rootView.findViewById(R.id.et_input);
        keyOne = (TextView) rootView.findViewById(R.id.tv_one);
        keyTwo = (TextView) rootView.findViewById(R.id.tv_two);
        keyThree = (TextView) rootView.findViewById(R.id.tv_three);
        keyFour = (TextView) rootView.findViewById(R.id.tv_four);
        keyFive = (TextView) rootView.findViewById(R.id.tv_five);
        keySix = (TextView) rootView.findViewById(R.id.tv_six);
        keySeven = (TextView) rootView.findViewById(R.id.tv_seven);
        keyEight = (TextView) rootView.findViewById(R.id.tv_eight);
        keyNine = (TextView) rootView.findViewById(R.id.tv_nine);
        keyZero = (TextView) rootView.findViewById(R.id.tv_zero);
        confirmKey = (TextView) rootView.findViewById(R.id.tv_confirm);
        closeKey = (TextView) rootView.findViewById(R.id.tv_close);
        tabOne = (TextView) rootView.findViewById(R.id.tv01);
        tabTwo = (TextView) rootView.findViewById(R.id.tv02);
        tabThree = (TextView) rootView.findViewById(R.id.tv03);
        tabFour = (TextView) rootView.findViewById(R.id.tv04);
        tabFive = (TextView) rootView.findViewById(R.id.tv05);
        deleteKey = (TextView) rootView.findViewById(R.id.delete);
        clearKey = (TextView) rootView.findViewById(R.id.tv_clear);
        okKey = (TextView) rootView.findViewById(R.id.tv_ok);
        tabViews.add(tabOne);
        tabViews.add(tabTwo);
        tabViews.add(tabThree);
        tabViews.add(tabFour);
        tabViews.add(tabFive);
        // Tab one starts selected to match currentTab 0, which is set below.
        tabOne.setSelected(true);
        firstValues = new ArrayList();
        secondValues = new ArrayList();
        thirdValues = new ArrayList();
        fourthValues = new ArrayList();
        fifthValues = new ArrayList();

        // The hint shows the unit the typed digits are in, with mm only for precision 2.
        if (precision == 2) {
            inputEdit.setHint("mm");
        } else {
            inputEdit.setHint("cm");
        }
        currentTab = 0;
        // For walls, tab four is always hidden. Tab five is hidden for lineType 0 and labelled as
        // an auxiliary wall length for lineType 1.
        if (dialogType == 31) {
            okKey.setVisibility(View.VISIBLE);
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.VISIBLE);
            tabFour.setVisibility(View.GONE);

            tabOne.setText("长");
            tabTwo.setText("高");
            tabThree.setText("厚");
            if (lineType == 0) {
                tabFive.setText("顺角");
                tabFive.setVisibility(View.GONE);
            } else if (lineType == 1) {
                tabFive.setText("辅助墙长");
            }
        } else if (dialogType == 1003) {//门
            okKey.setVisibility(View.VISIBLE);
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.VISIBLE);
            tabFour.setVisibility(View.GONE);
            closeKey.setEnabled(false);
            closeKey.setClickable(false);
            tabOne.setText("门宽");
            tabTwo.setText("门高");
            tabThree.setText("边距");
            tabFive.setText("台高");
            // Marking tab index 1 as touched keeps the stored door height from being replaced by
            // MeasureConfig.doorHeight when the tab is shown or the dialog closes.
            if (openModel != null) {
                firstUntouched = false;
                firstValues.clear();
                firstValues = toDigits((int) openModel.width);
                secondValues.clear();
                secondValues = toDigits((int) openModel.height);
                thirdValues.clear();
                thirdValues = toDigits((int) openModel.step);
                fifthValues.clear();
                fifthValues = toDigits((int) openModel.offGroundHeight);
            }

        } else if (dialogType == 2003) {//结构梁
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.GONE);
            tabFour.setVisibility(View.GONE);
            closeKey.setEnabled(false);
            closeKey.setClickable(false);
            tabOne.setText("梁宽");
            tabTwo.setText("离地");
            tabFive.setText("边距");
            // For a beam, width, ground height and margin go to tabs one, two and five.
            if (boxModel != null) {
                firstValues.clear();
                firstValues = toDigits((int) boxModel.width);
                secondValues.clear();
                secondValues = toDigits((int) boxModel.offGroundHeight);
                fifthValues.clear();
                fifthValues = toDigits((int) boxModel.step);
            }

        } else if (dialogType == 1001) {//直窗
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.VISIBLE);
            tabFour.setVisibility(View.VISIBLE);
            closeKey.setEnabled(false);
            closeKey.setClickable(false);
            tabOne.setText("窗宽");
            tabTwo.setText("窗高");
            tabThree.setText("边距");
            tabFour.setText("离地");
            tabFive.setText("台厚");
            if (openModel != null) {
                firstUntouched = false;
                firstValues.clear();
                firstValues = toDigits((int) openModel.width);
                secondValues.clear();
                secondValues = toDigits((int) openModel.height);
                thirdValues.clear();
                thirdValues = toDigits((int) openModel.step);
                fourthValues.clear();
                fourthValues = toDigits((int) openModel.offGroundHeight);
                fifthValues.clear();
                fifthValues = toDigits((int) openModel.stretchLength);
            }

        } else if (dialogType == 1002) {
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.VISIBLE);
            tabFour.setVisibility(View.VISIBLE);
            closeKey.setEnabled(false);
            closeKey.setClickable(false);
            tabOne.setText("窗宽");
            tabTwo.setText("窗高");
            tabThree.setText("边距");
            tabFour.setText("离地");
            tabFive.setText("进深");
            if (openModel != null) {
                firstUntouched = false;
                firstValues.clear();
                firstValues = toDigits((int) openModel.width);
                secondValues.clear();
                secondValues = toDigits((int) openModel.height);
                thirdValues.clear();
                thirdValues = toDigits((int) openModel.step);
                fourthValues.clear();
                fourthValues = toDigits((int) openModel.offGroundHeight);
                fifthValues.clear();
                fifthValues = toDigits((int) openModel.stretchLength);
            }

        } else if (dialogType == 2001) {
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.GONE);
            tabFour.setVisibility(View.GONE);
            closeKey.setEnabled(false);
            closeKey.setClickable(false);
            tabOne.setText("命名");
            tabTwo.setText("坑距1");
            tabFive.setText("坑距2");
            // Restores the stored name in boxView; tab one shows no digits for this type.
            if (boxModel != null) {
                boxView.setCurrentName(boxModel.boxName);

                secondValues.clear();
                secondValues = toDigits((int) boxModel.droopDistance);
                fifthValues.clear();
                fifthValues = toDigits((int) boxModel.contraryDistance);
            }

            boxView.setVisibility(View.VISIBLE);
            openView.setVisibility(View.GONE);
            pillarView.setVisibility(View.GONE);

        } else if (dialogType == 2002) {
            closeKey.setEnabled(false);
            closeKey.setClickable(false);
            closeKey.setClickable(false);
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.VISIBLE);
            tabFour.setVisibility(View.VISIBLE);


            tabOne.setText("命名");

            tabTwo.setText("边距1");
            tabThree.setText("边距2");
            tabFour.setText("长");
            tabFive.setText("宽");
            if (boxModel != null) {
                secondValues.clear();

                thirdValues.clear();

                fourthValues.clear();

                fifthValues.clear();

                // A model named "柱子" is renamed to "方柱" on the model itself. Its step fills tab
                // two, and tab three stays empty.
                if ("柱子".equals(boxModel.boxName)) {
                    boxModel.boxName = "方柱";
                    secondValues = toDigits((int) boxModel.step);
                    fourthValues = toDigits((int) boxModel.length);
                    fifthValues = toDigits((int) boxModel.width);
                } else {
                    // Round shapes have no length, so tab four is hidden and tab five is
                    // relabelled as the diameter.
                    if ("圆柱 裸管道".contains(boxModel.boxName)) {
                        tabFour.setVisibility(View.GONE);
                        tabFive.setText("直径");

                        fifthValues = toDigits((int) boxModel.diameter);
                    } else {
                        fourthValues = toDigits((int) boxModel.length);
                        fifthValues = toDigits((int) boxModel.width);
                    }

                    secondValues = toDigits((int) boxModel.droopDistance);
                    thirdValues = toDigits((int) boxModel.contraryDistance);


                }
                pillarView.setCurrentName(boxModel.boxName);

            }
            boxView.setVisibility(View.GONE);
            openView.setVisibility(View.GONE);
            pillarView.setVisibility(View.VISIBLE);

        } else if (dialogType == 32) {//一道墙
            okKey.setVisibility(View.VISIBLE);
            tabTwo.setVisibility(View.GONE);
            tabThree.setVisibility(View.GONE);
            tabFour.setVisibility(View.GONE);
            tabFive.setVisibility(View.GONE);
            tabOne.setText("墙厚");
        } else if (dialogType == 33) {//两道墙
            okKey.setVisibility(View.VISIBLE);
            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.GONE);
            tabFour.setVisibility(View.GONE);
            tabFive.setVisibility(View.GONE);
            tabOne.setText("墙1厚");
            tabTwo.setText("墙2厚");
        } else if (dialogType == 1004) {//开洞

            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.VISIBLE);
            tabFour.setVisibility(View.VISIBLE);
            closeKey.setEnabled(false);
            closeKey.setClickable(false);

            tabOne.setText("命名");
            tabTwo.setText("距地");
            tabThree.setText("边距");
            tabFour.setText("长");
            tabFive.setText("宽");

            openView.setVisibility(View.VISIBLE);
            boxView.setVisibility(View.GONE);
            pillarView.setVisibility(View.GONE);
            if (openModel != null) {
                openView.setCurrentName(openModel.openingName);

                secondValues.clear();

                thirdValues.clear();

                fourthValues.clear();

                fifthValues.clear();

                // Listed items have only a ground distance and a margin, so tabs three and four
                // are hidden and the margin moves to tab five.
                if ("水表、燃气表、上水口、开关、强插、弱插、门禁".contains(openModel.openingName)) {
                    secondValues = toDigits((int) openModel.offGroundHeight);
                    fifthValues = toDigits((int) openModel.step);

                    tabThree.setVisibility(View.GONE);
                    tabFour.setVisibility(View.GONE);
                    tabFive.setText("边距");

                } else {
                    secondValues = toDigits((int) openModel.offGroundHeight);
                    thirdValues = toDigits((int) openModel.step);
                    fourthValues = toDigits((int) openModel.width);
                    fifthValues = toDigits((int) openModel.height);
                }

            }

        } else if (dialogType == 3002) {//弧形墙
            tabFour.setVisibility(View.GONE);
            tabOne.setText("宽");
            tabTwo.setText("进深");
            tabThree.setText("边距");
            tabFive.setText("厚");
        } else if (dialogType == 4001) {//快速房间
            tabFour.setVisibility(View.GONE);
            tabOne.setText("长");
            tabTwo.setText("宽");
            tabThree.setText("边距");
            tabFive.setText("墙高");
        }
        if (dialogType == 2004) {
            // a pillar dialog is shown and saved as a square pillar of type 2002
            boxModel.boxesType = 2002;
            dialogType = 2002;
            boxModel.boxName = "方柱";
            closeKey.setEnabled(false);
            closeKey.setClickable(false);

            closeKey.setClickable(false);

            tabTwo.setVisibility(View.VISIBLE);
            tabThree.setVisibility(View.VISIBLE);
            tabFour.setVisibility(View.VISIBLE);

            tabOne.setText("命名");

            tabTwo.setText("边距1");
            tabThree.setText("边距2");
            tabFour.setText("长");
            tabFive.setText("宽");

            if (boxModel != null) {
                secondValues.clear();

                thirdValues.clear();

                fourthValues.clear();

                fifthValues.clear();

                // In this branch contraryDistance fills tab two and droopDistance tab three, the
                // other way round from the 2002 branch above.
                thirdValues = toDigits((int) boxModel.droopDistance);
                secondValues = toDigits((int) boxModel.contraryDistance);
                fourthValues = toDigits((int) boxModel.length);
                fifthValues = toDigits((int) boxModel.width);

                pillarView.setCurrentName(boxModel.boxName);

            }
            boxView.setVisibility(View.GONE);
            openView.setVisibility(View.GONE);
            pillarView.setVisibility(View.VISIBLE);

        }

        // The dialog opens on tab one, so its list is shown first.
        showDigits(firstValues);

        // Each tool view gets a listener built with this fragment.
        openView.setOnConfirmListener(new ToolTypeListener(KeyboardDialogFragment.this));
        boxView.setOnConfirmListener(new BoxTypeListener(KeyboardDialogFragment.this));
        pillarView.setOnPillarClickListener(new PillarTypeListener(KeyboardDialogFragment.this));
    }

    /**
     * Joins the list through digitsToString into the input field, for example [3, 6, 0, 0] shows
     * "3600". The cursor is visible only while the text is empty.
     */
    void showDigits(ArrayList a) {
        LogUtil2.logDebug("thread", Thread.currentThread().getName());

        String ss = digitsToString(a);
        StringBuilder sb = new StringBuilder();
        sb.append(ss);
        inputEdit.setText(sb.toString());
        if (ss.equals("") || ss.length() == 0)
            inputEdit.setCursorVisible(true);
        else
            inputEdit.setCursorVisible(false);

    }

    /**
     * keyValue 5 removes the last element and 6 removes all of them; an empty list is left as it
     * is. Unlike appendDigit, it marks the untouched tabs as touched without clearing them first,
     * so a delete edits the default digits already shown.
     */
    private void applyDelete(int keyValue) {

        if (dialogType == 31 && firstUntouched && currentTab == 1) {
            firstUntouched = false;
        }

        if ((dialogType == 1003 || dialogType == 1001 || dialogType == 1002) && firstUntouched && currentTab == 1) {
            firstUntouched = false;
        }

        if (dialogType == 31 && secondUntouched && currentTab == 2) {
            secondUntouched = false;
        }

        if (currentTab == 0) {
            if (firstValues.size() > 0) {
                if (keyValue == 6) {
                    firstValues.removeAll(firstValues);
                } else if (keyValue == 5) {
                    firstValues.remove(firstValues.size() - 1);
                }
            }
            showDigits(firstValues);
        } else if (currentTab == 1) {
            if (secondValues.size() > 0) {
                if (keyValue == 6) {
                    secondValues.removeAll(secondValues);
                } else if (keyValue == 5) {
                    secondValues.remove(secondValues.size() - 1);
                }
            }
            showDigits(secondValues);
        } else if (currentTab == 2) {
            if (thirdValues.size() > 0) {
                if (keyValue == 6) {
                    thirdValues.removeAll(thirdValues);
                } else if (keyValue == 5) {
                    thirdValues.remove(thirdValues.size() - 1);
                }


                // On tabs index 2 and 3 the field is refreshed only when the list had elements;
                // the other tabs refresh every time.
                showDigits(thirdValues);
            }
        } else if (currentTab == 3) {
            if (fourthValues.size() > 0) {
                if (keyValue == 6) {
                    fourthValues.removeAll(fourthValues);
                } else if (keyValue == 5) {
                    fourthValues.remove(fourthValues.size() - 1);
                }


                showDigits(fourthValues);
            }
        } else if (currentTab == 4) {
            if (fifthValues.size() > 0) {
                if (keyValue == 6) {
                    fifthValues.removeAll(fifthValues);
                } else if (keyValue == 5) {
                    fifthValues.remove(fifthValues.size() - 1);
                }

            }
            showDigits(fifthValues);
        }

    }

    /**
     * Hands the fragment and the list to a LoadListRunnable posted on handler, instead of setting
     * the text directly.
     */
    private void postShowDigits(final ArrayList a) {
        handler.post(new LoadListRunnable(this, a));
    }

    /**
     * The first digit typed on an untouched default tab clears the default, so the typed digits
     * replace it rather than extend it.
     */
    private void appendDigit(int textValue) {
        if (dialogType == 31 && firstUntouched && currentTab == 1) {
            firstUntouched = false;
            secondValues.clear();
        }

        if ((dialogType == 1003 || dialogType == 1001 || dialogType == 1002) && firstUntouched && currentTab == 1) {
            firstUntouched = false;
            secondValues.clear();
        }
        if (dialogType == 31 && secondUntouched && currentTab == 2) {
            secondUntouched = false;
            thirdValues.clear();
        }
        if (currentTab == 0) {
            // A leading "0" is dropped before the new digit is added, so [0] followed by 5 becomes
            // [5]. toString makes Integer 0 and Character '0' match alike.
            if (firstValues.size() >= 1) {
                if ("0".equals(firstValues.get(0).toString())) {
                    firstValues.remove(0);
                }
            }

            // Keeps at most five elements; a press with five already stored is ignored. For
            // example, 99999 is the largest entry, which is 99999 mm at precision 2 and 999990 mm
            // at precision 1.
            if (firstValues.size() <= 4) {
                if (firstValues.size() == 1) {
                    if ("0".equals(firstValues.get(0).toString())) {
                        firstValues.clear();
                    }
                }
                firstValues.add(textValue);
                showDigits(firstValues);
            }


        } else if (currentTab == 1) {
            if (secondValues.size() >= 1) {
                if ("0".equals(secondValues.get(0).toString())) {
                    secondValues.remove(0);
                }
            }

            if (secondValues.size() <= 4) {
                if (secondValues.size() == 1) {
                    if (secondValues.get(0).toString().equals("0")) {
                        secondValues.clear();
                    }
                }
                secondValues.add(textValue);
                showDigits(secondValues);
            }
        } else if (currentTab == 2) {
            if (thirdValues.size() >= 1) {
                if ("0".equals(thirdValues.get(0).toString())) {
                    thirdValues.remove(0);
                }
            }

            if (thirdValues.size() <= 4) {
                if (thirdValues.size() == 1) {
                    if ("0".equals(thirdValues.get(0).toString())) {
                        thirdValues.clear();
                    }
                }
                thirdValues.add(textValue);
                showDigits(thirdValues);
            }
        } else if (currentTab == 3) {
            if (fourthValues.size() >= 1) {
                if ("0".equals(fourthValues.get(0).toString())) {
                    fourthValues.remove(0);
                }
            }

            if (fourthValues.size() <= 4) {
                if (fourthValues.size() == 1) {
                    if ("0".equals(fourthValues.get(0).toString())) {
                        fourthValues.clear();
                    }
                }
                fourthValues.add(textValue);
                showDigits(fourthValues);
            }
        } else if (currentTab == 4) {
            if (fifthValues.size() >= 1) {
                if ("0".equals(fifthValues.get(0).toString())) {
                    fifthValues.remove(0);
                }
            }
            if (fifthValues.size() <= 4) {
                if (fifthValues.size() == 1) {
                    if ("0".equals(fifthValues.get(0).toString())) {
                        fifthValues.clear();
                    }
                }
                fifthValues.add(textValue);
                showDigits(fifthValues);
            }
        }
    }

    /**
     * Concatenates the toString of each element in order; an empty list gives "".
     */
    public String digitsToString(ArrayList a) {
        String s = "";
        for (int i = 0; i < a.size(); i++) {
            s += a.get(i);

        }
        return s;
    }

    /**
     * Splits a millimetre value into display digits, stored as Characters. With precision 1 the
     * last digit is dropped: 1235 becomes 1,2,3, which digitsToValue reads back as 1230. A single
     * digit becomes 0, so 5 reads back as 0. A negative value keeps its '-' sign as one element.
     */
    public ArrayList toDigits(int a) {
        // Returns a new list each time, so callers assign it to the tab field in place of the old
        // list.
        ArrayList temp = new ArrayList();
        String pre = a + "";
        pre.trim();
        for (int i = 0; i < pre.length(); i++) {
            temp.add(pre.charAt(i));
        }
        if (precision == 1) {
            if (temp.size() > 1) {
                temp.remove(temp.size() - 1);
            } else {
                temp.set(0, '0');
            }
        }

        return temp;
    }

    /**
     * validateAndDismiss and onDestroy report the result or the cancellation to this callback.
     */
    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    /**
     * Example: at precision 1, ["3", "2", "5"] gives 325 and then 3250; an empty list gives 0.
     * Integer.parseInt throws NumberFormatException on a list holding a name String.
     */
    public int digitsToValue(ArrayList a) {

        String s = digitsToString(a);
        s.trim();
        int temp;
        if (s.equals("") || s.length() == 0) {
            temp = 0;
        } else {
            temp = Integer.parseInt(s);
            if (precision == 1) {
                temp *= 10;
            }
        }

        return temp;
    }

    /**
     * Listens for event 17, which onEvent turns into a value for the current tab. onDestroyView
     * removes this listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus2.addListener(17, this);
    }

    /**
     * Every click first reloads name from the matching tool view, so a closing key saves the name
     * selected most recently.
     */
    @Override
    public void onClick(View v) {
        if (dialogType == 1004) {
            name = openView.getCurrentName();
        } else if (dialogType == 2001 || dialogType == 2004) {
            name = boxView.getCurrentName();
        } else if (dialogType == 2002) {
            name = pillarView.getCurrentName();

        }
        switch (v.getId()) {
            // Close saves like confirm but marks the result with isClose true.
            case R.id.tv_close: {

                // Example: a wall dialog whose tab index 1 was never edited saves
                // MeasureConfig.ceilingHeight as its height, even if that tab was never opened.
                if (dialogType == 31) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.ceilingHeight);
                    }
                }
                if (dialogType == 1003) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.doorHeight);
                    }
                }
                if (dialogType == 1001) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.windowHeight);
                    }
                }
                if (dialogType == 1002) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.windowHeight);
                    }
                }

                if (dialogType == 31) {
                    if (secondUntouched) {
                        thirdValues.clear();
                        thirdValues = toDigits(MeasureConfig.wallThickness);
                    }
                }


                buildResult(firstValues, secondValues, thirdValues, fourthValues, fifthValues);

                // Set after buildResult, which replaces resultModel.
                resultModel.isClose = true;
                validateAndDismiss();
            }
            break;
            // Loads the same defaults as the close key and saves with isClose false.
            case R.id.tv_confirm: {


                if (dialogType == 31) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.ceilingHeight);
                    }
                }
                if (dialogType == 1003) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.doorHeight);
                    }
                }
                if (dialogType == 1001) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.windowHeight);
                    }
                }
                if (dialogType == 1002) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.windowHeight);
                    }
                }

                if (dialogType == 31) {
                    if (secondUntouched) {
                        thirdValues.clear();
                        thirdValues = toDigits(MeasureConfig.wallThickness);
                    }
                }


                if (dialogType == 32) {
                }
                if (dialogType == 33) {
                }

                buildResult(firstValues, secondValues, thirdValues, fourthValues, fifthValues);
                resultModel.isClose = false;
                validateAndDismiss();
            }
            break;
            // Behaves exactly like the confirm key.
            case R.id.tv_ok: {

                if (dialogType == 31) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.ceilingHeight);
                    }
                }
                if (dialogType == 1003) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.doorHeight);
                    }
                }
                if (dialogType == 1001) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.windowHeight);
                    }
                }
                if (dialogType == 1002) {
                    if (firstUntouched) {
                        secondValues.clear();
                        secondValues = toDigits(MeasureConfig.windowHeight);
                    }
                }

                if (dialogType == 31) {
                    if (secondUntouched) {
                        thirdValues.clear();
                        thirdValues = toDigits(MeasureConfig.wallThickness);
                    }
                }

                buildResult(firstValues, secondValues, thirdValues, fourthValues, fifthValues);
                resultModel.isClose = false;
                validateAndDismiss();
            }
            break;
            // Tab one shows the tool view for the type. For name types it appends the current name
            // to firstValues and leaves currentTab unchanged, so keypad digits still go to the
            // previously chosen tab.
            case R.id.tv01:

                if (dialogType == 1004) {
                    openView.setVisibility(View.VISIBLE);
                    boxView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.GONE);
                } else if (dialogType == 2001 || dialogType == 2004) {
                    boxView.setVisibility(View.VISIBLE);
                    openView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.GONE);
                } else if (dialogType == 2002) {
                    boxView.setVisibility(View.GONE);
                    openView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.VISIBLE);
                } else {
                    boxView.setVisibility(View.GONE);
                    openView.setVisibility(View.GONE);
                    pillarView.setVisibility(View.GONE);
                }
                if (dialogType == 1004 || dialogType == 2001 || dialogType == 2004) {
                    firstValues.add(name);
                } else {
                    currentTab = 0;
                    showDigits(firstValues);
                }
                tabIndex = 0;
                break;
            // Each time tab two is shown while still untouched, it reloads the default height for
            // walls, doors and windows.
            case R.id.tv02:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                currentTab = 1;
                if (dialogType == 31 && firstUntouched) {
                    secondValues.clear();
                    secondValues = toDigits(MeasureConfig.ceilingHeight);
                    showDigits(secondValues);
                } else if (dialogType == 1003 && firstUntouched) {
                    secondValues.clear();
                    secondValues = toDigits(MeasureConfig.doorHeight);
                    showDigits(secondValues);
                } else if (dialogType == 1002 && firstUntouched) {
                    secondValues.clear();
                    secondValues = toDigits(MeasureConfig.windowHeight);
                    showDigits(secondValues);
                } else if (dialogType == 1001 && firstUntouched) {
                    secondValues.clear();
                    secondValues = toDigits(MeasureConfig.windowHeight);
                    showDigits(secondValues);
                } else {
                    showDigits(secondValues);
                }
                tabIndex = 1;

                break;
            // For walls the default thickness is reloaded here until tab index 2 is edited.
            case R.id.tv03:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                currentTab = 2;
                if (dialogType == 31 && secondUntouched) {
                    thirdValues.clear();
                    thirdValues = toDigits(MeasureConfig.wallThickness);
                    showDigits(thirdValues);
                } else {
                    showDigits(thirdValues);
                }

                tabIndex = 2;
                break;
            case R.id.tv04:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                currentTab = 3;
                showDigits(fourthValues);
                tabIndex = 3;
                break;
            case R.id.tv05:
                openView.setVisibility(View.GONE);
                boxView.setVisibility(View.GONE);
                pillarView.setVisibility(View.GONE);
                currentTab = 4;
                showDigits(fifthValues);
                tabIndex = 4;
                break;
            // The codes 5 and 6 decide in applyDelete between removing one digit and clearing the
            // list.
            case R.id.delete:

                pendingAction = 5;
                applyDelete(pendingAction);
                break;
            case R.id.tv_clear:

                pendingAction = 6;
                applyDelete(pendingAction);
                break;
            // Each digit key appends its digit to the list of currentTab.
            case R.id.tv_one:
                appendDigit(1);
                break;
            case R.id.tv_two:
                appendDigit(2);
                break;
            case R.id.tv_three:
                appendDigit(3);
                break;
            case R.id.tv_four:
                appendDigit(4);
                break;
            case R.id.tv_five:
                appendDigit(5);
                break;
            case R.id.tv_six:
                appendDigit(6);
                break;
            case R.id.tv_seven:
                appendDigit(7);
                break;
            case R.id.tv_eight:
                appendDigit(8);
                break;
            case R.id.tv_nine:
                appendDigit(9);
                break;
            case R.id.tv_zero:
                appendDigit(0);
                break;

            default:
                break;
        }
        // Runs after every click, so the highlight always follows tabIndex, including after digit
        // keys that leave it unchanged.
        selectTab(tabIndex);
        // After every click the unit hint is set again, chosen by precision alone.
        if (dialogType == 31 && currentTab == 4 && lineType == 1) {
            if (precision == 2) {
                inputEdit.setHint("mm");
            } else {
                inputEdit.setHint("cm");
            }
        } else {
            if (precision == 2) {
                inputEdit.setHint("mm");
            } else {
                inputEdit.setHint("cm");
            }
        }

    }

    /**
     * Reads precision and the arguments before onCreateDialog builds the views. With no arguments,
     * dialogType stays 0 and both models stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        precision = PreferenceHelper.getInstance().getInt("precision", 2);
        Bundle args = getArguments();
        if (args != null) {
            dialogType = args.getInt("type");
            openModel = (Opening) args.getSerializable("open_model");
            boxModel = (StructureModel) args.getSerializable("box_model");
            lineType = args.getInt("linetype");

        }
        LogUtil2.logDebug("thread", "ui" + Thread.currentThread().getName());

    }

    /**
     * Inflates the layout, then runs initViews and bindListeners in that order, and wraps the view
     * in an AlertDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        rootView = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_keyboard, null);
        initViews();
        bindListeners();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);
        Dialog dialog = builder.create();
        // Back presses and outside taps do not close the dialog, so it closes through the closing
        // keys.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);// 使对话框范围外的部分失效
        return dialog;
    }

    /**
     * If no result was reported, the callback hears onCancel once as the dialog goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callback != null && !finished) {
            callback.onCancel();
        }
    }

    /**
     * Stops event 17 delivery, which was registered in onActivityCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus2.removeListener(17, this);
    }

    /**
     * Writes a measurement from event 17 into the list of the current tab. Other event types, a
     * null event and a null or empty title are ignored.
     */
    @Override
    public void onEvent(int eventType, Event event) {
        if (eventType == 17) {
            if (event != null) {
                // Event 17 must carry a TitleEvent, and its title must parse as a float or
                // parseFloat throws. The title is multiplied by 1000 and rounded to millimetres:
                // "3.25" gives 3250, which shows as 3250 with precision 2 or 325 with precision 1,
                // and "0.251" gives 251 (the float product is 250.99998).
                String title = ((TitleEvent) event).title;
                if (title != null && !"".equals(title)) {

                    float tempValue = Math.round(Float.parseFloat(title) * 1000);//转成毫米单位

                    // Each tab receives the value through toDigits, so precision 1 drops the last
                    // digit.
                    if (currentTab == 0) {
                        firstValues.clear();
                        firstValues = toDigits((int) tempValue);

                        // The display update goes through postShowDigits and handler, not straight
                        // to the input field.
                        postShowDigits(firstValues);
                    } else if (currentTab == 1) {
                        // Marking tab index 1 as touched keeps the measured height from being
                        // replaced by the default height later.
                        firstUntouched = false;
                        secondValues.clear();
                        secondValues = toDigits((int) tempValue);
                        postShowDigits(secondValues);
                    } else if (currentTab == 2) {
                        // Marking tab index 2 as touched keeps the measured thickness from being
                        // replaced by the default wall thickness.
                        secondUntouched = false;
                        thirdValues.clear();
                        thirdValues = toDigits((int) tempValue);
                        postShowDigits(thirdValues);
                    } else if (currentTab == 3) {
                        fourthValues.clear();
                        fourthValues = toDigits((int) tempValue);

                        postShowDigits(fourthValues);
                    } else if (currentTab == 4) {
                        fifthValues.clear();
                        fifthValues = toDigits((int) tempValue);
                        postShowDigits(fifthValues);
                    }

                }
            }
        }
    }


}
