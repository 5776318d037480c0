/*
 * Builds and plays a two-fighter arena animation in a 3D scene engine and keeps the overlays
 * (health and anger bars, damage numbers, round captions) in step with it. playFight and
 * showPrepare do their work on an IO job: they check preconditions, load the scene's config.json
 * and animate.json under rootDir, write a temporary file per role, turn each PK action into a
 * story segment through buildScene, and hand the scene to the texture view. While it plays, the
 * engine reports back through two listeners. actionListener looks up each segment's magic name in
 * the da and beida maps, then updates the bars and posts captions, scores and damage numbers.
 * Outcomes reach ArenaEffectAnimCallback on the main thread through notifyStart, notifySuccess and
 * reportError, which also set the idle flag that gates caption posting.
 */
package com.bralefen.guard.controller

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.animation.DecelerateInterpolator
import com.engine.logfile.LogManager
import com.engine.utils.JSONUtils
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.env.AppEnvLite
import com.bralefen.gift.virtualimage.VirtualImageManager
import com.bralefen.guard.callbacks.ArenaEffectAnimCallback
import com.bralefen.guard.view.ArenaVirtualTextureView
import com.bralefen.ogre.OgreUtils
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.FileUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.SpannableStringUtils
import com.bralefen.utils.StringUtils
import com.bralefen.virtualimage.info.VirtualAnimateInfo
import com.bralefen.virtualimage.manager.VirtualConfig
import com.bralefen.virtualimage.manager.VirtualGiftManager
import com.bralefen.virtualpreload.VirtualGlobal
import com.welsatix.ogre.MTOgreRoleCreator
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.ogre.base.MTOgreScene
import com.welsatix.ogre.edit.EDTransformInfo
import com.welsatix.utils.MTFileUtils
import com.qihoo.qchat.R
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * 功能：守护战力对决
 */
class Ogre3DArenaVirtual {

    /**
     * View that renders the scene and its overlays. Every call on it is null-safe, so until
     * setTextureView is called the scene is still built but each view call is skipped.
     */
    private var textureView: ArenaVirtualTextureView? = null
    /**
     * Receives start, success, failure, caption and score events. Each posted Runnable reads it
     * when it runs on the main thread, not when the event is raised. playFight replaces it with
     * its own callback argument.
     */
    private var animCallback: ArenaEffectAnimCallback? = null
    /**
     * Written by notifyStart, notifySuccess and reportError on whichever thread calls them, and
     * read by actionListener to decide whether round detection, captions and scores run. The
     * AtomicBoolean makes a value written on one thread visible on another.
     */
    private val idle = AtomicBoolean(true)//动画播放中为false


    private val logTag = "Ogre3DArenaVirtual"
    /**
     * Serialized scene file, read from rootDir + sceneId + separator. An empty read aborts the run
     * with the start-then-failure callback pair.
     */
    private val configFileName = "config.json"
    /**
     * Prefix for per-role temporary config paths. The role's index in pkinfo.roles is appended, so
     * the first role becomes arenapk_tmp_0.
     */
    private val tmpPrefix = "arenapk_tmp_"
    /**
     * Base directory, read once at construction. Scene folders, role units, effect units and
     * split-animation folders are all resolved against it by plain string concatenation, so it has
     * to end with a separator for those paths to form.
     */
    private val rootDir: String = VirtualConfig.getRootDir()
    /**
     * PK data of the latest playFight or showPrepare run, set on the IO job. actionListener uses
     * its actions list to tell the first and last segments apart, and skip uses its size to seek.
     */
    private var currentPkInfo: VirtualPKInfo? = null


    /**
     * Bar state for both sides. Each percent comes from startRatio and each anger percent from
     * endRatio of the most recently applied PKActionItem info. buildScene zeroes all four before
     * the first action's start info is applied.
     */
    private var leftPercent = 0f
    private var rightPercent = 0f
    private var leftAngerPercent = 0f
    private var rightAngerPercent = 0f
    /**
     * Per-side color arrays handed to the texture view. updateColorLayout replaces these initial
     * 24-element arrays with whatever OgreUtils.buildHaemalArray returns; it never writes into
     * them.
     */
    private var leftColors = FloatArray(24)
    private var rightColors = FloatArray(24)
    private var leftAnger = FloatArray(24)
    private var rightAnger = FloatArray(24)

    /**
     * Two-entry color base per side plus the anger colors. Each is passed to
     * OgreUtils.buildHaemalArray together with angerRange and a percent to produce the arrays
     * above.
     */
    private var leftColorBase = intArrayOf(0xb02a2c, 0xf2443b)
    private var rightColorBase = intArrayOf(0xb02a2c, 0xf2443b)
    private var angerColors = intArrayOf(0xff5c05, 0xffdf56)
    private var angerRange = floatArrayOf(-1f, 1f)

    /**
     * Applied in showPrepare to a role whose gender is M. It shares scale and rotation with
     * rightTransform and differs only in the third position component: -20 here, 100 there.
     */
    private val leftTransform = EDTransformInfo().apply {
        setScale(1.8f, 1.8f, 1.8f)
        setRotation(1.0f, 0.0f, 0.0f, 0.0f)
        setPosition(0.0f, -250.0f, -20.0f)
    }


    /**
     * Applied in showPrepare to roles whose gender is F. playFight passes no transform for any
     * role.
     */
    private val rightTransform = EDTransformInfo().apply {
        setScale(1.8f, 1.8f, 1.8f)
        setRotation(1.0f, 0.0f, 0.0f, 0.0f)
        setPosition(0.0f, -250.0f, 100.0f)
    }

    /**
     * Counts middle segments as they start. The value before the increment becomes currentRound,
     * and currentRound / 2 + 1 is the posted round: counts 0 and 1 give round 1, counts 2 and 3
     * give round 2.
     */
    private val roundCounter = AtomicInteger(0)

    /**
     * Attacker, defender and common items of every action, keyed by segment magic name and rebuilt
     * by buildScene. actionListener looks them up with the desc string the engine passes, which is
     * how engine notifications map back to actions.
     */
    private val daActions = HashMap<String, PKActionItem>()
    private val beidaActions = HashMap<String, PKActionItem>()
    private val commonActions = HashMap<String, PKActionItem>()

    /**
     * Full role names used in the captions and result lines. playFight sets them from pkinfo.roles
     * according to isMirror. showPrepare does not set them, so they keep the values from the
     * previous run.
     */
    private var mirrorName: String? = ""

    private var normalName: String? = ""

    /**
     * Sent as the second argument of every postScore call; only setMaxRound changes it.
     */
    private var roundDuration = 15

    /**
     * Stays -1 until the first middle segment starts. Segment start uses -1 to post the opening
     * caption, and segment end uses currentRound + 1 to pick the next caption.
     */
    private var currentRound = -1

    /**
     * Captions in play order: the opening VS line for action 0, one line per middle action, then
     * the knockout and challenge-result lines from appendResult. playFight and showPrepare clear
     * it; buildScene only appends.
     */
    private val descriptions: MutableList<SpannableStringBuilder> = mutableListOf()
    /**
     * Resource colors resolved once at construction. In captions, redColor is set right after a
     * mirror-side name and blueColor right after the other side's name.
     */
    private var redColor = AppEnvLite.getContext().resources.getColor(R.color.color_red_d54a5a)
    private var blueColor = AppEnvLite.getContext().resources.getColor(R.color.color_blue_588dd0)

    /**
     * Colors set after attack and crit action names in round captions; nothing in this class
     * changes them from -1.
     */
    private var attackColor = -1
    private var critColor = -1
    private var purpleColor = AppEnvLite.getContext().resources.getColor(R.color.color_purple_b99cff)

    private var missColor = AppEnvLite.getContext().resources.getColor(R.color.color_blue_c2f0ff)
    private var damageColor = AppEnvLite.getContext().resources.getColor(R.color.color_red_ff5959)
    private var grayColor = AppEnvLite.getContext().resources.getColor(R.color.color_gray_b7c0c7)
    private var greenColor = AppEnvLite.getContext().resources.getColor(R.color.color_green_1ed66c)
    /**
     * Tears down in order: overlays, then all surfaces, then the view. The textureView reference
     * itself is kept.
     */
    fun release() {
        resetEffects()
        textureView?.release()
    }

    /**
     * Builds a role from the single unit id role.unit, resolved under rootDir, writes it to a
     * temporary config file and registers that file with the scene. If no temporary path can be
     * created, the role is left out of the scene but the result is still true.
     */
    private fun writeRole(role: VirtualPKInfo.Role, s: MTOgreScene, path: String): Boolean {
        val roleCreator = MTOgreRoleCreator(role.uniqueName)
        val list = ArrayList<String>()
        list.add(role.unit)
        roleCreator.addIdArray(rootDir, list)
        val roleData = roleCreator.roleInfo
        val roleFilePath = OgreUtils.createTmpConfigPath(rootDir, path)
        if (TextUtils.isEmpty(roleFilePath)) {
            return true
        }
        MTFileUtils.writeFileString(roleFilePath, roleData)
        s.addSceneItem(path)
        return true
    }

    /**
     * Builds a guard role from the sender image looked up by role.property. Only the units
     * Standard_nan and Standard_nv are written: each listWears entry is added, the optional
     * transform is applied, and the file is registered at path. A missing sender image raises the
     * start-then-failure pair and returns false. Every other case returns true, including other
     * units and an empty temporary path.
     */
    private fun writeGuardRole(role: VirtualPKInfo.Role, s: MTOgreScene, path: String, transform: EDTransformInfo? = null): Boolean {
        val personInfo = VirtualGiftManager.getInstance().getSenderImage(role.property, false)
        if (personInfo == null) {
            notifyStart()
            reportError("showGuardPK: personInfo is null" + role)
            return false
        }


        if (TextUtils.equals(role.unit, "Standard_nan") || TextUtils.equals(role.unit, "Standard_nv")) {
            val roleCreater = MTOgreRoleCreator(role.uniqueName, role.unit)
            if (personInfo.listWears != null && personInfo.listWears.size > 0) {
                for (unit in personInfo.listWears) {
                    roleCreater.add(unit)
                }
            }
            if (transform != null) {
                roleCreater.setTransform(transform)
            }

            val roleData = roleCreater.roleInfo
            val roleFilePath = OgreUtils.createTmpConfigPath(rootDir, path)
            if (TextUtils.isEmpty(roleFilePath)) {
                return true
            }
            MTFileUtils.writeFileString(roleFilePath, roleData)
            s.addSceneItem(path)
        }
        return true
    }

    /**
     * Listener passed to applyCartoonConfig in the prepare flow. It handles only the error, start
     * and end codes, so bars, captions and damage numbers do not change in that view.
     */
    private val basicListener = object : MTOgreBaseListener {
        override fun onRequireMessage(key: String?, type: Int): String {
            return ""
        }

        override fun onNotify(msgID: Int, param: Int, desc: String?): Int {
            when (msgID) {
                4096 -> reportError("onNotify:error:id = $msgID ,value = $param ,desc = $desc")//出错
                16577 -> notifyStart()//开始播放
                16580 -> notifySuccess()//播放结束
            }
            return 0
        }
    }
    /**
     * Listener for the fight. Besides the three playback codes, it drives the bars, captions,
     * scores, part animations and damage numbers from segment events, each keyed by the segment's
     * magic name in desc.
     */
    private val actionListener = object : MTOgreBaseListener {

        override fun onRequireMessage(key: String?, type: Int): String {
            return ""
        }

        override fun onNotify(msgID: Int, param: Int, desc: String?): Int {
            // These two codes are checked before the when. They pass param to
            // VirtualConfig.onUploadStateChanged and then fall into the empty else branch.
            if (msgID == 77824) {
                VirtualConfig.onUploadStateChanged(true, false, param)
            } else if (msgID == 77825) {
                VirtualConfig.onUploadStateChanged(false, false, param)
            }
            when (msgID) {
                4096 -> {//出错
                    reportError("onNotify:error:id = $msgID ,value = $param ,desc = $desc")
                }
                16577 -> {//开始播放
                    notifyStart()
                }
                16580 -> {//播放结束
                    notifySuccess()
                }
                16585 -> {//片段开始
                    // At segment start the bars take the start info of the attacker and defender
                    // items. If both items are on the same side, the defender's values win because
                    // they are applied second.
                    daActions[desc]?.let {
                        updateColorLayout(it, true)
                    }
                    beidaActions[desc]?.let {
                        updateColorLayout(it, true)
                    }
                    // Pushes the full bar state for both sides at once, so the side this segment
                    // did not touch is redrawn with its previous values.
                    textureView?.relayoutBackground(getLeftColors(), getRightColors(), getLeftPercent(), getRightPercent(),
                            getLeftAnger(), getRightAnger(), getLeftAngerPercent(), getRightAngerPercent())
                    // Round detection needs more than one action. With a single action,
                    // currentRound stays -1 and only the opening caption is posted.
                    if (!idle.get()) {
                        currentPkInfo?.actions?.let {
                            if (it.size > 1) {
                                // Starting the last segment ends playback from this side.
                                // notifySuccess sets idle, so no later caption is posted. The
                                // first segment takes neither branch, and every other segment
                                // counts as a round.
                                if (TextUtils.equals(it[it.size - 1].magicName, desc)) {//最后一个回合
                                    notifySuccess()
                                } else if (TextUtils.equals(it[0].magicName, desc)) {

                                } else {
                                    //开始回合
                                    currentRound = roundCounter.andIncrement
                                    // Example with actions 0 to 5: segments 1 to 4 get counts 0 to
                                    // 3, so the posted rounds are 1, 1, 2, 2, matching the
                                    // first-half and second-half round captions.
                                    postScore(currentRound / 2 + 1, roundDuration)
                                }
                            }
                        }
                        // Only the first segment, or a run with a single action, arrives here with
                        // -1, so descriptions[0], the opening VS line, is posted.
                        if (currentRound == -1) {//还没有开始回合
                            if (descriptions.isNotEmpty()) {
                                postDescription(descriptions[0])
                            }
                        }
                    }

                }
                16586 -> {//片段结束
                    daActions[desc]?.let {
                        updateColorLayout(it, false)
                    }
                    beidaActions[desc]?.let {
                        updateColorLayout(it, false)
                    }
                    textureView?.relayoutBackground(getLeftColors(), getRightColors(), getLeftPercent(), getRightPercent(),
                            getLeftAnger(), getRightAnger(), getLeftAngerPercent(), getRightAngerPercent())
                    // At the end of a middle segment, the caption for that round is posted.
                    // Segment 1 ends with currentRound 0 and posts descriptions[1], its own line.
                    // This mapping holds when every action has both an attacker and a defender and
                    // therefore added a caption.
                    if (!idle.get() && currentRound > -1 && currentRound + 1 < descriptions.size) {
                        postDescription(descriptions[currentRound + 1])
                    }
                }
                16587 -> {
                    //只绘制动作
                    val daItem = daActions[desc]
                    val beidaItem = beidaActions[desc]
                    // Each call shows at most one split-animation video per item, using param as
                    // the action type to match.
                    applyPartAnim(daItem, param)
                    applyPartAnim(beidaItem, param)

                }
                16588 -> {
                    val daItem: PKActionItem? = daActions[desc]
                    val beidaItem: PKActionItem? = beidaActions[desc]
                    // Only param 1 and 2 produce damage numbers. applyPartAnim documents the same
                    // values as attack and crit.
                    if (param == 1 || param == 2) {
                        var finalDamageBitmapLeft: Bitmap? = null
                        var finalDamageBitmapRight: Bitmap? = null
                        if (daItem != null) {
                            // End info is applied before the bar redraw below, so the bars show
                            // the after-hit values together with the damage number.
                            updateColorLayout(daItem, false)
                            // endInfo.updateTime is read as the damage amount; the round captions
                            // print the same field.
                            val damageValue = daItem.endInfo.updateTime
                            //如果伤害值为0 则表明未命中
                            if (damageValue > 0) {//命中
                                // isMirror 0 puts the number on the right bitmap and any other
                                // value on the left. If both items hit the same side, the
                                // defender's bitmap replaces the attacker's.
                                if (daItem.isMirror == 0) {
                                    //右方被攻击
                                    finalDamageBitmapRight = OgreUtils.createDropBloodBitmap(param, damageValue)
                                } else {
                                    //左方被攻击
                                    finalDamageBitmapLeft = OgreUtils.createDropBloodBitmap(param, damageValue)
                                }
                            }
                        }
                        if (beidaItem != null) {
                            updateColorLayout(beidaItem, false)
                            val damageValue = beidaItem.endInfo.updateTime
                            if (damageValue > 0) {//命中
                                if (beidaItem.isMirror == 0) {
                                    //右方被攻击
                                    finalDamageBitmapRight = OgreUtils.createDropBloodBitmap(param, damageValue)
                                } else {
                                    //左方被攻击
                                    finalDamageBitmapLeft = OgreUtils.createDropBloodBitmap(param, damageValue)
                                }
                            }
                        }
                        textureView?.relayoutBackground(getLeftColors(), getRightColors(), getLeftPercent(), getRightPercent(),
                                getLeftAnger(), getRightAnger(), getLeftAngerPercent(), getRightAngerPercent())
                        // Both bitmaps are passed; either may be null when that side took no hit.
                        textureView?.setBitmaps(finalDamageBitmapLeft, finalDamageBitmapRight)
                        // Branches 1 and 2 act the same way: they fade the left number if there is
                        // one, otherwise the right one. When both sides were hit, only the left
                        // fade runs.
                        when (param) {
                            1 -> {
                                finalDamageBitmapLeft?.let {
                                    startDropBloodAnim(0)
                                } ?: finalDamageBitmapRight?.let {
                                    startDropBloodAnim(1)
                                }
                            }
                            2 -> {
                                finalDamageBitmapLeft?.let {
                                    startDropBloodAnim(0)
                                } ?: finalDamageBitmapRight?.let {
                                    startDropBloodAnim(1)
                                }
                            }
                        }
                    }
                }
                else -> {

                }
            }
            return 0
        }
    }

    /**
     * Fades one damage number from alpha 1 to 0 over 800 ms on a decelerating curve. Side 0
     * animates the first (left) alpha and any other value the second, while the other side is held
     * at 0 on every frame.
     */
    private fun startDropBloodAnim(side: Int) {
        val anim = ValueAnimator.ofFloat(1f, 0f)
        anim.setDuration(800L)
        anim.interpolator = (DecelerateInterpolator())
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            when (side) {
                0 -> {
                    textureView?.setBitmapAlphas(value, 0f)
                }
                else -> {
                    textureView?.setBitmapAlphas(0f, value)
                }
            }
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        anim.start()
    }

    /**
     * type 1:攻击 2：暴击
     */
    private fun applyPartAnim(item: PKActionItem?, type: Int) {
        // Works on the first action element whose type matches and whose image is non-empty. The
        // return inside the inline forEach leaves applyPartAnim itself, so later matches are
        // ignored.
        val actions = item?.actionArray
        if (actions == null || actions.size <= 0) return
        val isMirror = item?.isMirror ?: 0
        actions.forEach {
            val actionSpliteId = it?.image
            if (it != null && it.type == type && !TextUtils.isEmpty(actionSpliteId)) {
                // Each split animation has its own folder under rootDir, named by image, with an
                // optional anim.json that gives x and y offsets.
                val spliteAnimaPath = rootDir + actionSpliteId + "/"
                val animConfig = MTFileUtils.readFile(spliteAnimaPath + "anim.json")
                var x = 0
                var y = 0
                if (!TextUtils.isEmpty(animConfig)) {
                    // A missing file or malformed JSON leaves the offset at 0,0, and the layer is
                    // still shown.
                    try {
                        val json = JSONObject(animConfig)
                        x = json.optInt("x")
                        y = json.optInt("y")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // y is negated on the way to the view, so anim.json values x 10 and y 20 place the
                // layer at 10, -20.
                textureView?.showVideoLayer(isMirror, x, -y, spliteAnimaPath)
                return
            }
        }
    }

    /**
     * Copies one item's start or end info into the bar state of that item's side: isMirror 0
     * updates the right side and any other value the left. startRatio becomes the percent and
     * endRatio the anger percent, and both color arrays are rebuilt from them. A null info leaves
     * that side unchanged. The last buildHaemalArray argument is true for the right side and false
     * for the left.
     */
    private fun updateColorLayout(item: PKActionItem, isStart: Boolean) {
        if (item.isMirror == 0) {
            if (isStart) {
                item.startInfo?.apply {
                    rightPercent = startRatio
                    rightAngerPercent = endRatio
                    rightColors = OgreUtils.buildHaemalArray(rightColorBase, angerRange, rightPercent, true)
                    rightAnger = OgreUtils.buildHaemalArray(angerColors, angerRange, rightAngerPercent, true)
                }
            } else {
                item.endInfo?.apply {
                    rightPercent = startRatio
                    rightAngerPercent = endRatio
                    rightColors = OgreUtils.buildHaemalArray(rightColorBase, angerRange, rightPercent, true)
                    rightAnger = OgreUtils.buildHaemalArray(angerColors, angerRange, rightAngerPercent, true)
                }
            }
        } else {
            if (isStart) {
                item.startInfo?.apply {
                    leftPercent = startRatio
                    leftAngerPercent = endRatio
                    leftColors = OgreUtils.buildHaemalArray(leftColorBase, angerRange, leftPercent, false)
                    leftAnger = OgreUtils.buildHaemalArray(angerColors, angerRange, leftAngerPercent, false)
                }
            } else {
                item.endInfo?.apply {
                    leftPercent = startRatio
                    leftAngerPercent = endRatio
                    leftColors = OgreUtils.buildHaemalArray(leftColorBase, angerRange, leftPercent, false)
                    leftAnger = OgreUtils.buildHaemalArray(angerColors, angerRange, leftAngerPercent, false)
                }
            }
        }
    }

    /**
     * Turns each PK action into one story segment and fills the action maps and captions. End
     * deviation 0 and repeat count 1 are set even for a null or empty action list, which returns
     * before the bars or maps are reset.
     */
    private fun buildScene(s: MTOgreScene, pkinfo: VirtualPKInfo, isLand: Boolean = true) {
        s.storySetEndDeviate(0f)
        s.storySetRepeatCnt(1)
        val actions = pkinfo.actions ?: return
        if (actions.isEmpty()) return
        // The bars restart from zero so a new run does not inherit the previous fight's values.
        // The first action's start info then overwrites them.
        rightPercent = 0f
        leftPercent = 0f
        leftAngerPercent = 0f
        rightAngerPercent = 0f

        //清楚action
        daActions.clear()
        beidaActions.clear()
        commonActions.clear()

        // Iterates by index because the index drives the default names, the looping last segment,
        // the first-action bar setup and the kind of caption. Null entries are skipped and build
        // no segment.
        for (index in 0 until pkinfo.actions.size) {
            val action = pkinfo.actions[index] ?: continue
            if (action.magicName == null || action.magicName.isEmpty()) {
                // An unnamed action gets a name from its index, for example arenapk_3. The name is
                // written back into the action, so actionListener can find it in the maps.
                val segName = "arenapk_$index"
                action.magicName = segName
            }
            s.storyBuildSegBegin()
            s.storySetSegMagicName(action.magicName)
            if (pkinfo.actions.size - 1 == index) {//最后一个action
                // The last segment is the one marked to loop; skip seeks to this same index.
                s.storySetSegLoop(true)
            }
            if (action.da != null) {
                daActions[action.magicName] = action.da
                //检查技能版本
                if (action.da.replaceActionArray.size > 0 && action.da.replaceEffectArray.size > 0) {
                    // Replacement is considered only when both replacement arrays are non-empty. A
                    // single unit for which isVersionInvalid returns false, in either the action
                    // list or the effect list, swaps in both replacement arrays together.
                    var replaceSkill = false
                    for (actionSegment in action.da.actionArray) {
                        if (!VirtualImageManager.getInstance().isVersionInvalid(actionSegment.unit)) {
                            //素材测技能动作 然后开启替换技能效果
                            LogManager.getInstance().i("virtualarena", "技能动作缺失需要替换技能" + actionSegment.unit);
                            replaceSkill = true;
                            break
                        }
                    }
                    for (effectSegment in action.da.effectArray) {
                        if (!VirtualImageManager.getInstance().isVersionInvalid(effectSegment.unit)) {
                            LogManager.getInstance().i("virtualarena", "技能特效缺失需要替换技能" + effectSegment.unit);
                            replaceSkill = true;
                            break
                        }
                    }
                    if (replaceSkill) {
                        action.da.actionArray = action.da.replaceActionArray
                        action.da.effectArray = action.da.replaceEffectArray
                    }
                }
                // A role track is added only when there is at least one action splice; each splice
                // carries time, unit and type. The effect track is independent and takes only time
                // and unit.
                if (action.da.actionArray.size > 0) {
                    s.storyAddSegRole(action.da.uniqueName, rootDir, "", action.da.isMirror)
                    s.storySetSegDuration(action.da.duration.toFloat())
                    for (actionSegment in action.da.actionArray) {
                        s.storySegRoleAddSplice(
                                actionSegment.time,
                                actionSegment.unit,
                                actionSegment.type
                        )
                    }
                }
                if (action.da.effectArray.size > 0) {
                    s.storyAddSegEffect(action.da.uniqueName, rootDir, "", action.da.isMirror)
                    for (effectSegment in action.da.effectArray) {
                        s.storySegEffectAddSplice(effectSegment.time, effectSegment.unit)
                    }
                }
                // The first action's start info seeds the bars before applyBackgroundLayers reads
                // them, so the fight opens with those values.
                if (index == 0) {
                    updateColorLayout(action.da, true)
                }
            }
            // The defender item is handled like the attacker above and stored under the same magic
            // name in its own map.
            if (action.beida != null) {
                beidaActions[action.magicName] = action.beida
                //检查技能版本
                if (action.beida.replaceActionArray.size > 0 && action.beida.replaceEffectArray.size > 0) {
                    var replaceSkill = false
                    for (actionSegment in action.beida.actionArray) {
                        if (!VirtualImageManager.getInstance().isVersionInvalid(actionSegment.unit)) {
                            //素材测技能动作 然后开启替换技能效果
                            LogManager.getInstance().i("virtualarena", "技能动作缺失需要替换技能" + actionSegment.unit);
                            replaceSkill = true;
                            break
                        }
                    }
                    for (effectSegment in action.beida.effectArray) {
                        if (!VirtualImageManager.getInstance().isVersionInvalid(effectSegment.unit)) {
                            LogManager.getInstance().i("virtualarena", "技能动作缺失需要替换技能" + effectSegment.unit);
                            replaceSkill = true;
                        }
                    }
                    if (replaceSkill) {
                        action.beida.actionArray = action.beida.replaceActionArray
                        action.beida.effectArray = action.beida.replaceEffectArray
                    }
                }

                if (action.beida.actionArray.size > 0) {
                    s.storyAddSegRole(action.beida.uniqueName, rootDir, "", action.beida.isMirror)
                    s.storySetSegDuration(action.beida.duration.toFloat())
                    for (actionSegment in action.beida.actionArray) {
                        s.storySegRoleAddSplice(
                                actionSegment.time,
                                actionSegment.unit,
                                actionSegment.type
                        )
                    }
                }
                if (action.beida.effectArray.size > 0) {
                    s.storyAddSegEffect(action.beida.uniqueName, rootDir, "", action.beida.isMirror)
                    for (effectSegment in action.beida.effectArray) {
                        s.storySegEffectAddSplice(effectSegment.time, effectSegment.unit)
                    }
                }
                if (index == 0) {
                    updateColorLayout(action.beida, true)
                }

            }

            // Common items add role and effect tracks to the segment but do not feed the bars or
            // the captions.
            if (action.common != null) {
                commonActions[action.magicName] = action.common
                if (action.common.actionArray.size > 0) {
                    s.storyAddSegRole(action.common.uniqueName, rootDir, "", action.common.isMirror)
                    s.storySetSegDuration(action.common.duration.toFloat())
                    for (actionSegment in action.common.actionArray) {
                        s.storySegRoleAddSplice(
                                actionSegment.time,
                                actionSegment.unit,
                                actionSegment.type
                        )
                    }
                }
                if (action.common != null && action.common.effectArray.size > 0) {
                    s.storyAddSegEffect(action.common.uniqueName, rootDir, "", action.common.isMirror)
                    for (effectSegment in action.common.effectArray) {
                        s.storySegEffectAddSplice(effectSegment.time, effectSegment.unit)
                    }
                }
            }
            // The segment is closed before the caption logic, so the continue below, taken when an
            // action lacks an attacker or defender, still leaves a complete segment.
            s.storyBuildSegEnd()
            if (action.da == null || action.beida == null) {
                continue
            }

            // The caption kind follows the index. Action 0 gives the opening VS line, the last
            // action gives the result lines, and every other action gives a round line.
            if (index == 0) {
                val description = SpannableStringUtils.getBuilder("开始挑战：")
                description.setForegroundColor(Color.WHITE)
                description.append("【$mirrorName】")
                description.setForegroundColor(redColor)
                description.append("VS")
                description.setForegroundColor(Color.WHITE)
                description.append("【$normalName】")
                description.setForegroundColor(blueColor)
                descriptions.add(description.create())

            } else if (index < pkinfo.actions.size - 1) {//描述倒数第二个action 最后一把不配描述
                // admin counts round slots from the second action. Index 1 gives admin 0, the
                // first-half label of round 1. Index 2 gives admin 1, the second half of round 1.
                // Index 3 gives admin 2, the first half of round 2.
                var admin = index - 1
                val description = SpannableStringUtils.getBuilder(if (admin % 2 == 0) "回合${admin / 2 + 1}上：" else "回合${admin / 2 + 1}下：")
                description.setForegroundColor(Color.WHITE)
                description.append("【${action.da?.name}】")
                // The attacker's name gets redColor on the mirror side and blueColor otherwise,
                // matching the colors of the opening line.
                if (action.da != null && action.da.isMirror == 1) {
                    description.setForegroundColor(redColor)
                } else {
                    description.setForegroundColor(blueColor)
                }
                action.da?.actionDesc?.apply {
                    // actionType selects the verb and color. gongji and baoji use attackColor and
                    // critColor. skill uses purpleColor and may add the effect text. Any other
                    // type adds no action text before the comma.
                    when (actionType) {
                        "gongji" -> {
                            description.append(" 发动")
                            description.setForegroundColor(Color.WHITE)
                            description.append("「$actionName」")
                            description.setForegroundColor(attackColor)
                        }
                        "baoji" -> {
                            description.append(" 发动")
                            description.setForegroundColor(Color.WHITE)
                            description.append("「$actionName」")
                            description.setForegroundColor(critColor)
                        }
                        "skill" -> {
                            description.append(" 释放技能")
                            description.setForegroundColor(Color.WHITE)
                            description.append("「$actionName」")
                            description.setForegroundColor(purpleColor)
                            if (!TextUtils.isEmpty(actionEffect)) {
                                description.append(",")
                                description.setForegroundColor(Color.WHITE)
                                description.append("「$actionEffect」")
                                description.setForegroundColor(purpleColor)
                            }
                        }
                        else -> {

                        }
                    }
                }
                description.append(",")
                description.setForegroundColor(Color.WHITE)
                //未命中、打出 点伤害
                action.beida?.endInfo?.apply {
                    // The number printed is the defender's end updateTime; actionListener also
                    // reads this field for the damage bitmaps. Only 0 is printed as a miss.
                    val damageValue = updateTime
                    if (damageValue == 0L) {
                        description.append("未命中")
                        description.setForegroundColor(missColor)
                    } else {
                        description.append("造成")
                        description.setForegroundColor(Color.WHITE)
                        description.append(" ${damageValue} ")
                        description.setForegroundColor(damageColor)
                        description.append("点伤害")
                        description.setForegroundColor(Color.WHITE)
                    }
                }
                descriptions.add(description.create())
            } else {//最后一把

                // The last action adds no round line of its own. When it has both an attacker and
                // a defender and is not action 0, appendResult adds the two closing lines.
                appendResult(isLand)

            }
        }

    }

    /**
     * Adds two closing captions: who was knocked down, and whether the mirror side's challenge
     * succeeded. isLand true knocks down normalName and reports success; false knocks down
     * mirrorName and reports failure. Nothing is added when either name is null or empty, as in a
     * prepare run that follows no fight.
     */
    fun appendResult(isLand: Boolean) {
        if (mirrorName.isNullOrEmpty() || normalName.isNullOrEmpty()) {
            return
        }
        //发送Description
        val result = SpannableStringUtils.getBuilder("")
        // The second Pair element only picks the color: 1 gives blueColor for normalName, -1 gives
        // redColor for mirrorName.
        val lose = if (isLand) Pair(normalName, 1) else Pair(mirrorName, -1)
        result.append("【${lose.first}】")
        if (lose.second == 1) {//右方输
            result.setForegroundColor(blueColor)
        } else {//左方输
            result.setForegroundColor(redColor)
        }
        result.append(" 被击倒");
        result.setForegroundColor(grayColor)

        descriptions.add(result.create())

        val challenge = SpannableStringUtils.getBuilder("【${mirrorName}】")
        challenge.setForegroundColor(redColor)

        if (isLand) {
            challenge.append(" 挑战成功")
            challenge.setForegroundColor(greenColor)
        } else {
            challenge.append(" 挑战失败")
            challenge.setForegroundColor(grayColor)
        }

        descriptions.add(challenge.create())
    }

    /**
     * Sets up the prepare view. isLand picks positionLand over position for the rectangle,
     * surfaces are released first, and basicListener receives the engine events. A missing or
     * recycled background is logged but still passed on, so the view receives null or the recycled
     * bitmap.
     */
    private fun prepareBackground(isLand: Boolean, animInfo: VirtualAnimateInfo, scenePath: String, cartoonBg: Bitmap?) {
        if (cartoonBg == null || cartoonBg.isRecycled) {
            LogManager.getInstance().i("virtualarena", "doVirtualPkPrepareAnim virtualpk pk背景图片下载失败。" + if (cartoonBg != null) "bitmap is recycled" else " bitmap is null")
        }
        val x: Float = if (isLand) {
            animInfo.positionLand.x
        } else {
            animInfo.position.x
        }
        val y: Float = if (isLand) {
            animInfo.positionLand.y
        } else {
            animInfo.position.y
        }
        val width: Float = if (isLand) {
            animInfo.positionLand.width
        } else {
            animInfo.position.width
        }
        val height: Float = if (isLand) {
            animInfo.positionLand.height
        } else {
            animInfo.position.height
        }
        textureView?.releaseAllSurfaces(false)
        textureView?.applyCartoonConfig(scenePath, cartoonBg, x, y, width, height, basicListener)
    }

    /**
     * Hands the fight scene and overlays to the view with actionListener. It passes the name and
     * bar-background bitmaps, both sides' bar state as buildScene left it, and the rectangle from
     * animInfo.position whatever the orientation. As in prepareBackground, a missing background is
     * only logged.
     */
    private fun applyBackgroundLayers(animInfo: VirtualAnimateInfo, scenePath: String, cartoonBg: Bitmap?, nameBitmap: Bitmap, haemalBgBitmap: Bitmap, callback: ArenaEffectAnimCallback?) {
        if (cartoonBg == null || cartoonBg.isRecycled) {
            LogManager.getInstance().i("virtualarena", "virtualpk pk背景图片下载失败。" + if (cartoonBg != null) "bitmap is recycled" else " bitmap is null")
        }
        val x = animInfo.position.x
        val y = animInfo.position.y
        val width = animInfo.position.width
        val height = animInfo.position.height
        textureView?.applyCartoonLayers(scenePath, cartoonBg, nameBitmap, haemalBgBitmap,
                leftColors, rightColors, leftPercent, rightPercent, leftAnger, rightAnger, leftAngerPercent, rightAngerPercent,
                x, y, width, height, actionListener)
    }

    fun setTextureView(v: ArenaVirtualTextureView?) {
        textureView = v
    }

    fun setCallback(callback: ArenaEffectAnimCallback?) {
        animCallback = callback
    }

    /**
     * Starts a fight run. Counters, captions and overlays are reset and the callback replaced at
     * once; everything else happens on an IO job. The true result only means the job was
     * submitted, and outcomes arrive through the callback. Each failure inside the job calls
     * notifyStart, then reportError, and returns.
     */
    fun playFight(pkinfo: VirtualPKInfo?, roomId: Long, isLand: Boolean, callback: ArenaEffectAnimCallback?): Boolean {
        roundCounter.set(0)
        currentRound = -1
        descriptions.clear()
        textureView?.releaseOverlays()
        animCallback = callback

        JobWorker.submit_IO(Runnable {

            // Playback is refused while high-priority downloads are pending or when
            // getVersionLevel is above 1; both checks run before the upload state is changed.
            if (VirtualGlobal.getPendingHighPriorityCount() > 0) {
                LogManager.getInstance().i("virtualarena", "showpk 高优先级的没有下载完，形象不能展示")
                notifyStart()
                reportError("showpk 高优先级的没有下载完，形象不能展示")
                return@Runnable
            }

            val clientVersion = VirtualGlobal.getVersionLevel()
            if (clientVersion > 1) {
                LogManager.getInstance().i("virtualarena", "showpk 当前客户端版本过低，礼物效果无法展示")
                notifyStart()
                reportError("showpk 当前客户端版本过低，礼物效果无法展示")
                return@Runnable
            }
            // The upload state is reported with true, true and 0 only after both checks pass, and
            // before pkinfo is validated.
            VirtualConfig.onUploadStateChanged(true, true, 0)

            if (pkinfo == null) {
                LogManager.getInstance().i("virtualarena", "virtualpk VirtualPKInfo is null")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
            if (pkinfo.sceneId == null || pkinfo.sceneId.isEmpty()) {
                LogManager.getInstance().i("virtualarena", "virtualpk sceneId is null")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }

            // animJsonPath holds the text read from animate.json. That text supplies both the
            // scene-begin data and the VirtualAnimateInfo used for duration, color fade and
            // position, while config.json holds the serialized scene.
            val animJsonPath = FileUtils.readFileContent(rootDir + pkinfo.sceneId + File.separator + "animate.json")
            val scenePath = OgreUtils.getSceneBeginData(animJsonPath, rootDir, pkinfo.sceneId)
            val animInfo = JSONUtils.fromJson(VirtualAnimateInfo::class.java, animJsonPath)
            val configFilePath = rootDir + pkinfo.sceneId + File.separator + configFileName
            val configSerialData = MTFileUtils.readFile(configFilePath)
            if (TextUtils.isEmpty(configSerialData)) {
                LogManager.getInstance().i("virtualarena", "virtualpk error configSerialData == null$configFilePath")
                Log.e(logTag, "showGift: error configSerialData == null")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
            val ogreScene = MTOgreScene()
            // A negative load result aborts the run; zero and positive results continue.
            val loadReturn = ogreScene.load(configSerialData)
            if (loadReturn < 0) {
                LogManager.getInstance().i("virtualarena", "virtualpk MTOgreScene.load error : $loadReturn")
                Log.e(logTag, "showEdit: error = $loadReturn")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
            // When animInfo is null, the duration, color fade and position set below are skipped
            // and the scene keeps what it loaded.
            ogreScene.setBaseRes(rootDir)
            VirtualConfig.applyPbrProfile(ogreScene)
            if (!TextUtils.isEmpty(scenePath)) {
                ogreScene.addSceneBegin(scenePath)
            }
            animInfo?.let {
                ogreScene.setDuration(it.duration.toFloat())
                ogreScene.setColorFade(it.colorFade.duration.toFloat(), it.colorFade.fadeIn, it.colorFade.fadeOut)
                ogreScene.setPosition(it.position.x, it.position.y, it.position.width, it.position.height)
            }

            try {
                currentPkInfo = pkinfo
                var mirrorName: String? = null
                var name: String? = null
                // A role with isMirror 0 sets normalName; any other value sets mirrorName. The
                // local copies are truncated with length 8 for the name bitmap, while the fields
                // keep the full names for the captions. With two roles of the same kind, the later
                // one wins.
                if (pkinfo.roles != null && pkinfo.roles.isNotEmpty()) {
                    val size = pkinfo.roles.size
                    for (i in 0 until size) {
                        val role = pkinfo.roles[i] ?: continue
                        if (role.isMirror == 0) {
                            setNormalName(role.name)
                            name = StringUtils.truncate(getNormalName(), 8, true)
                        } else {
                            setMirrorName(role.name)
                            mirrorName = StringUtils.truncate(getMirrorName(), 8, true)
                        }
                        // Gender N gets a plain unit role; any other gender goes through
                        // writeGuardRole with no transform. The temporary file name uses the
                        // role's list index, so a null entry leaves a gap in the numbering.
                        if (!TextUtils.equals(role.gender, "N")) {
                            writeGuardRole(role, ogreScene, tmpPrefix + i, null)
                        } else {
                            writeRole(role, ogreScene, tmpPrefix + i)
                        }
                    }
                }
                // buildScene runs after the names are set because its captions read mirrorName and
                // normalName.
                buildScene(ogreScene, pkinfo, isLand)

                // The name bitmap gets the truncated names, which stay null when no role of that
                // kind exists.
                val nameBitmap = OgreUtils.createPkNameBitmap(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.drawable.ct1, mirrorName, name)
                val haemalBgBitmap = BitmapFactory.decodeResource(
                        AppEnvLite.getContext().resources, com.ixvavan.kuaiya.R.drawable.ct0)

                // Every download outcome reaches applyBackgroundLayers. The failure and empty-link
                // paths pass a null background, and a file that cannot be decoded also yields
                // null, so the fight is shown with or without a background.
                if (!TextUtils.isEmpty(pkinfo.bgImage)) {
                    FileUtils.downloadImage(pkinfo.bgImage, object : FileUtils.ImageDownloadListener {
                        override fun onFailed(errorCode: Int) {
                            LogManager.getInstance().i("virtualarena", "virtualpk pk背景图片onFailure。$errorCode")
                            applyBackgroundLayers(animInfo, ogreScene.sceneConfig, null, nameBitmap, haemalBgBitmap, callback)
                        }

                        override fun onSuccess(path: String) {
                            var bitmap: Bitmap? = null
                            if (!TextUtils.isEmpty(path)) {
                                bitmap = BitmapFactory.decodeFile(path)
                            } else {
                                LogManager.getInstance().i("virtualarena", "virtualpk pk背景图片 path is null")
                            }
                            applyBackgroundLayers(animInfo, ogreScene.sceneConfig, bitmap, nameBitmap, haemalBgBitmap, callback)
                        }
                    })
                } else {
                    LogManager.getInstance().i("virtualarena", "virtualpk pk背景图片链接为空")
                    applyBackgroundLayers(animInfo, ogreScene.sceneConfig, null, nameBitmap, haemalBgBitmap, callback)
                }

            } catch (e: Exception) {
                LogManager.getInstance().i("virtualarena", "virtualpk 组合pk数据 exception = $e")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
        })
        return true
    }

    /**
     * Shows the pre-fight scene with basicListener, so bars, captions and damage numbers do not
     * update. Unlike playFight, it does not reset the round counter, the overlays or the callback.
     * It places M and F roles with leftTransform and rightTransform.
     */
    fun showPrepare(pkinfo: VirtualPKInfo?, roomId: Long) {
        descriptions.clear()
        JobWorker.submit_IO(Runnable {

            if (VirtualGlobal.getPendingHighPriorityCount() > 0) {
                LogManager.getInstance().i("virtualarena", "showPrepare 高优先级的没有下载完，形象不能展示")
                notifyStart()
                reportError("showPrepare 高优先级的没有下载完，形象不能展示")
                return@Runnable
            }

            val clientVersion = VirtualGlobal.getVersionLevel()
            if (clientVersion > 1) {
                LogManager.getInstance().i("virtualarena", "showPrepare 当前客户端版本过低，礼物效果无法展示")
                notifyStart()
                reportError("showPrepare 当前客户端版本过低，礼物效果无法展示")
                return@Runnable
            }
            VirtualConfig.onUploadStateChanged(true, true, 0)

            if (pkinfo == null) {
                LogManager.getInstance().i("virtualarena", "showPrepare virtualpk VirtualPKInfo is null")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
            if (pkinfo.sceneId == null || pkinfo.sceneId.isEmpty()) {
                LogManager.getInstance().i("virtualarena", "showPrepare virtualpk sceneId is null")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }

            val animJsonPath = FileUtils.readFileContent(rootDir + pkinfo.sceneId + File.separator + "animate.json")
            val scenePath = OgreUtils.getSceneBeginData(animJsonPath, rootDir, pkinfo.sceneId)
            val animInfo = JSONUtils.fromJson(VirtualAnimateInfo::class.java, animJsonPath)
            val configFilePath = rootDir + pkinfo.sceneId + File.separator + configFileName
            val configSerialData = MTFileUtils.readFile(configFilePath)
            if (TextUtils.isEmpty(configSerialData)) {
                LogManager.getInstance().i("virtualarena", "showPrepare virtualpk error configSerialData == null$configFilePath")
                Log.e(logTag, "showGift: error configSerialData == null")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
            val ogreScene = MTOgreScene()
            val loadReturn = ogreScene.load(configSerialData)
            if (loadReturn < 0) {
                LogManager.getInstance().i("virtualarena", "showPrepare virtualpk MTOgreScene.load error : $loadReturn")
                Log.e(logTag, "showEdit: error = $loadReturn")
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
            ogreScene.setBaseRes(rootDir)
            VirtualConfig.applyPbrProfile(ogreScene)

            if (!TextUtils.isEmpty(scenePath)) {
                ogreScene.addSceneBegin(scenePath)
            }
            animInfo?.let {
                ogreScene.setDuration(it.duration.toFloat())
                ogreScene.setColorFade(it.colorFade.duration.toFloat(), it.colorFade.fadeIn, it.colorFade.fadeOut)
                ogreScene.setPosition(it.position.x, it.position.y, it.position.width, it.position.height)
            }

            try {
                currentPkInfo = pkinfo
                val roles = pkinfo.roles
                if (roles != null && roles.isNotEmpty()) {
                    val size = pkinfo.roles.size
                    for (i in 0 until size) {
                        val role = pkinfo.roles[i] ?: continue
                        when (role.gender) {
                            "M" -> {
                                writeGuardRole(role, ogreScene, tmpPrefix + i, leftTransform)
                            }
                            "F" -> {
                                writeGuardRole(role, ogreScene, tmpPrefix + i, rightTransform)
                            }
                            else -> writeRole(role, ogreScene, tmpPrefix + i)
                        }
                    }
                }

                // The scene is always built with isLand true, so any result captions report a
                // successful challenge. The background is then laid out from animInfo.position
                // with no bitmap.
                buildScene(ogreScene, pkinfo, true)
                prepareBackground(false, animInfo, ogreScene.sceneConfig, null)

            } catch (e: Exception) {
                LogManager.getInstance().i("virtualarena", "showPrepare virtualpk 组合pk数据 exception = $e")
                e.printStackTrace()
                notifyStart()
                reportError("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)")
                return@Runnable
            }
        })
    }

    /**
     * Logs the failure and marks the animation idle, so actionListener stops posting captions and
     * scores. Then posts onFailure to the main thread.
     */
    fun reportError(value: String?) {
        LogManager.getInstance().i("virtualarena", "effectAnimFailure = $value")
        idle.set(true)
        ThreadUtils.runOnMainThread(object : Runnable {
            override fun run() {
                val callback = animCallback
                callback?.onFailure()
            }
        })
    }

    fun postDescription(descripe: SpannableStringBuilder) {
        ThreadUtils.runOnMainThread(object : Runnable {
            override fun run() {
                val callback = animCallback
                callback?.showMessage(descripe)
            }
        })
    }

    /**
     * When called from actionListener, b is the round number and c is roundDuration.
     */
    fun postScore(b: Int, c: Int) {
        ThreadUtils.runOnMainThread(object : Runnable {
            override fun run() {
                val callback = animCallback
                callback?.onScoreUpdate(b, c)
            }
        })
    }

    /**
     * Called both for the engine's end code and at the start of the last segment in
     * actionListener; each call posts onSuccess.
     */
    fun notifySuccess() {
        LogManager.getInstance().i("virtualarena", "effectAnimSuccess")
        idle.set(true)
        ThreadUtils.runOnMainThread(object : Runnable {
            override fun run() {
                val callback = animCallback
                callback?.onSuccess()
            }
        })
    }

    /**
     * Clears idle so actionListener starts round detection and captions. Failure paths call it
     * just before reportError, so the callback is given onStart ahead of onFailure.
     */
    fun notifyStart() {
        LogManager.getInstance().i("virtualarena", "effectAnimStart")
        idle.set(false)
        ThreadUtils.runOnMainThread(object : Runnable {
            override fun run() {
                val callback = animCallback
                callback?.onStart()
            }
        })
    }

    /**
     * Seeks the story to the last action's index, for example 4 for five actions; while playing,
     * that segment's start handling reports success. Nothing happens until a run has set
     * currentPkInfo.
     */
    fun skip() {
        if (currentPkInfo != null && currentPkInfo?.actions != null) {
            val index = currentPkInfo?.actions?.size!! - 1
            textureView?.seekCartoonStory(index)
        }

    }

    /**
     * Drops the overlays and then all surfaces (with false), without releasing the view.
     */
    fun resetEffects() {
        releaseOverlays()
        textureView?.releaseAllSurfaces(false)
    }

    fun releaseOverlays() {
        textureView?.releaseOverlays()
    }

    fun getLeftAnger(): FloatArray {
        return leftAnger
    }

    fun getLeftAngerPercent(): Float {
        return leftAngerPercent
    }

    fun getRightAnger(): FloatArray {
        return rightAnger
    }

    fun getRightAngerPercent(): Float {
        return rightAngerPercent
    }

    fun getTextureView(): ArenaVirtualTextureView? {
        return textureView
    }

    fun getConfigFileName(): String {
        return configFileName
    }

    fun getMirrorName(): String? {
        return mirrorName
    }

    /**
     * Returns the array itself, not a copy. updateColorLayout replaces the field, so a caller
     * holding an old array keeps the old values.
     */
    fun getLeftColors(): FloatArray {
        return leftColors
    }

    fun getLeftPercent(): Float {
        return leftPercent
    }

    fun getRightColors(): FloatArray {
        return rightColors
    }

    fun getRightPercent(): Float {
        return rightPercent
    }

    fun getNormalName(): String? {
        return normalName
    }

    fun getCallback(): ArenaEffectAnimCallback? {
        return animCallback
    }

    fun getRoundDuration(): Int {
        return roundDuration
    }

    fun getLeftTransform(): EDTransformInfo {
        return leftTransform
    }

    fun getRightTransform(): EDTransformInfo {
        return rightTransform
    }

    /**
     * Returns the live list, so changes made by a caller affect the captions actionListener posts.
     */
    fun getDescriptions(): MutableList<SpannableStringBuilder> {
        return descriptions
    }

    /**
     * Sets roundDuration, which every postScore call sends as its second argument.
     */
    fun setMaxRound(i: Int) {
        roundDuration = i
    }

    fun setMirrorName(mirrorName: String?) {
        this.mirrorName = mirrorName
    }

    fun setNormalName(normalName: String?) {
        this.normalName = normalName
    }

    /**
     * Forwards the view's snapshot only when a bitmap is produced; a null snapshot or a missing
     * view never calls snapListener.
     */
    fun takeSnapshot(snapListener: (Bitmap) -> Unit) {
        textureView?.takeSnapshot { bitmap -> bitmap?.let { snapListener.invoke(it) } }
    }

}
