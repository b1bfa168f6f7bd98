/*
 * A fragment for editing a tag list, and on one page a work description too. The page value in its
 * arguments selects one of three modes: adding tags, editing a Work's description and tags, or
 * editing a StudioInfo's tags. onCreate reads the page and the matching argument, and initViews
 * fills the FlowLayout and the counters. The submit menu item does one of two things. In add-tags
 * mode it posts the tags over RxBus at once. In the other modes it calls the presenter, whose
 * OnUpdateSuccess callback copies the edited values into the held object, posts it and finishes
 * the activity.
 */
package com.norvevex.haloha.ui.fragment

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvevex.haloha.R
import com.norvevex.haloha.bean.RxBusPassenger
import com.norvevex.haloha.bean.StudioInfo
import com.norvevex.haloha.bean.Work
import com.norvevex.haloha.presenter.EditInfoView
import com.norvevex.haloha.presenter.EditPresenter
import com.norvevex.haloha.ui.activity.SecondActivity
import com.norvevex.haloha.ui.fragment.base.HLBaseMVPFragment
import com.norvevex.haloha.ui.widget.FlowLayout
import com.velrinix.engine.application.manager.ConfigurationManager
import gorden.rxbus2.RxBus

class ManageLabelFragment : HLBaseMVPFragment<EditPresenter>(), EditInfoView {
    private var page: SecondActivity.Page? = null
    private var work: Work? = null
    private var studioInfo: StudioInfo? = null
    private var tags: String? = null
    /**
     * Upper bound on tags that the add button allows. It can be replaced in initViews and is shown
     * by updateTagsCount.
     */
    private var maxCount = 5

    override fun onLoadPresenter(): EditPresenter {
        return EditPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A missing argument leaves page null, so every isX check below returns false.
        page = arguments?.getSerializable("hl.key.page") as SecondActivity.Page?
        if (isStudioTags()) {
            studioInfo = arguments?.getParcelable<StudioInfo>("nl.key.parcelable")
        } else if (isAddTags()) {
            tags = arguments?.getString("tags")
        } else {
            work = arguments?.getParcelable<Work>("param_parcelable_1")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_label, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fragment_submit_works, menu)
        menu?.findItem(R.id.action_submit)?.title = ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.ok")
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if (item.itemId == R.id.action_submit) {
                if (isAddTags()) {
                    // Add-tags mode never calls the presenter. It sends the FlowLayout's tag
                    // string as the event payload and closes right away, so OnUpdateSuccess is not
                    // reached in this mode.
                    RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.WORK_DES_UPGRADE, requireView().findViewById<FlowLayout>(R.id.fl_tags).getTagsStr()))
                    activity?.finish()
                } else if (isUpdateWorkDes()) {
                    presenter.updateWorkDes(requireView().findViewById<EditText>(R.id.et_info).text.toString(), requireView().findViewById<FlowLayout>(R.id.fl_tags).getTagsStr())
                } else if (isStudioTags()) {
                    presenter.updateStudioTags(requireView().findViewById<FlowLayout>(R.id.fl_tags).getTagsStr())
                }
            }
        }
        // The super result is returned even after handling submit, so this method does not itself
        // report the item as consumed.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (isAddTags())
            setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("addTags"))
        else if (isUpdateWorkDes())
            setTitle(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.edit"))
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<TextInputLayout>(R.id.et_label).hint = ConfigurationManager.NLConfigurations.NLLocalization.getString("inputTags")
        requireView().findViewById<TextView>(R.id.tv_add).text = ConfigurationManager.NLConfigurations.NLLocalization.getString("add")
        // The tag limit can be overridden by the app settings
        ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "maxTags").toIntOrNull()?.let {
            // A value that is not numeric makes toIntOrNull return null and keeps the current
            // limit. For example, "8" gives 8, while "abc" leaves 5.
            maxCount = it
        }
        requireView().findViewById<TextView>(R.id.tv_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The limit is checked against the current child count before adding. With
                // maxCount 5 and five tags present, the click does nothing.
                if (requireView().findViewById<FlowLayout>(R.id.fl_tags).childCount < maxCount) {
                    val tag = requireView().findViewById<TextInputLayout>(R.id.et_label).editText?.text?.toString()
                    requireView().findViewById<FlowLayout>(R.id.fl_tags).addTag(tag)
                    // The counter is refreshed from the child count after the add.
                    updateTagsCount(requireView().findViewById<FlowLayout>(R.id.fl_tags).childCount, maxCount)
                    // Clearing the input fires the watcher below, which resets the length
                    // indicator to 0/8.
                    requireView().findViewById<TextInputLayout>(R.id.et_label).editText?.setText("")
                }
            }
        })
        requireView().findViewById<TextInputLayout>(R.id.et_label).editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateTagSize(s?.length)
            }
        })
        requireView().findViewById<EditText>(R.id.et_info).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateDesSize(s?.length)
            }
        })

        // Seeds both indicators before any text exists. Setting et_info's text later goes through
        // its watcher and updates the description count.
        updateTagSize(0)
        updateDesSize(0)

        // Both tag pages hide the description block. Each page has only its own source set
        // (studioInfo or tags), so one of the two setTags calls gets a null list.
        if (isAddTags() || isStudioTags()) {
            requireView().findViewById<RelativeLayout>(R.id.rl_des_container).visibility = View.GONE
            requireView().findViewById<FlowLayout>(R.id.fl_tags).setTags(studioInfo?.tags?.split(","))
            requireView().findViewById<FlowLayout>(R.id.fl_tags).setTags(tags?.split(","))
        } else if (isUpdateWorkDes()) {
            requireView().findViewById<EditText>(R.id.et_info).setText(work?.wdesc)
            requireView().findViewById<FlowLayout>(R.id.fl_tags).setTags(work?.tags?.split(","))
        } else if (isAddTags()) {
            requireView().findViewById<FlowLayout>(R.id.fl_tags).setTags(tags?.split(","))
        }
        // The counter starts from the number of tags loaded above.
        updateTagsCount(requireView().findViewById<FlowLayout>(R.id.fl_tags).getTags().size, maxCount)
        requireView().findViewById<FlowLayout>(R.id.fl_tags).setOnTagChangeListener(object : FlowLayout.OnTagChangeListener {
            override fun onTagChange(index: Int, tag: String?) {
                // The listener's index value is shown as the current count.
                updateTagsCount(index, maxCount)
            }
        })
    }


    /**
     * Presenter callback after a successful update. Only the edit-description and studio-tags
     * modes react. Each writes the on-screen values back into its object before posting it, so
     * receivers get the edited data.
     */
    override fun OnUpdateSuccess() {
        if (isUpdateWorkDes()) {
            work?.wdesc = requireView().findViewById<EditText>(R.id.et_info).text.toString()
            work?.tags = requireView().findViewById<FlowLayout>(R.id.fl_tags).getTagsStr()
            RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.WORK_DES_UPGRADE, work))
            activity?.finish()
        } else if (isStudioTags()) {
            studioInfo?.tags = requireView().findViewById<FlowLayout>(R.id.fl_tags).getTagsStr()
            RxBus.get().send(RxBusPassenger(RxBusPassenger.RxBusType.STUDIO_TAGS_UPGRADE, studioInfo))
            activity?.finish()
        }
    }

    override fun OnUpdateFailed() {
    }

    /**
     * Connection errors are shown to the user as a message. OnUpdateFailed above does nothing.
     */
    override fun onConnectError(msg: String?) {
        showMessage(msg)
    }

    fun updateTagsCount(count: Int, maxCount: Int) {
        // Fills the localized format with the count and the limit, for example 3 and 5 for three
        // of five tags.
        requireView().findViewById<TextView>(R.id.tv_label_added).text = String.format(ConfigurationManager.NLConfigurations.NLLocalization.getString("tagsAddedCount"), count, maxCount)
    }

    /**
     * A null length (no Editable) is shown as 0. Typing "blue" shows "4/8". The 8 is only
     * displayed here; this code does not limit the input.
     */
    fun updateTagSize(count: Int?) {
        if (count == null)
            requireView().findViewById<TextView>(R.id.tv_index).text = String.format("%d/8", 0)
        else
            requireView().findViewById<TextView>(R.id.tv_index).text = String.format("%d/8", count)
    }

    /**
     * Same scheme as updateTagSize, against a displayed maximum of 300. A 120-character
     * description shows "120/300".
     */
    fun updateDesSize(count: Int?) {
        if (count == null)
            requireView().findViewById<TextView>(R.id.tv_count).text = String.format("%d/300", 0)
        else
            requireView().findViewById<TextView>(R.id.tv_count).text = String.format("%d/300", count)
    }

    /**
     * The three mode checks compare page with one enum value each, so a null page matches none of
     * them.
     */
    fun isUpdateWorkDes(): Boolean {
        return page == SecondActivity.Page.EDIT_DES
    }

    fun isAddTags(): Boolean {
        return page == SecondActivity.Page.ADD_TAGS
    }

    fun isStudioTags(): Boolean {
        return page == SecondActivity.Page.ADD_STUDIO_TAGS
    }
}
