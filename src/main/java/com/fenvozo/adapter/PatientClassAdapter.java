/*
 * Binds each PatientClassEntity to a patient_class_item row through the Xadapter base. convert
 * copies subject, adstract, pubtime, views and patientclass_id into text views, and passes cover
 * to setPic. The two int fields go through String.valueOf first.
 */
package com.fenvozo.adapter;

import android.content.Context;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.PatientClassEntity;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 患者课堂文章列表的Adapter
 */
public class PatientClassAdapter extends Xadapter<PatientClassEntity> {

	public PatientClassAdapter(Context context, List<PatientClassEntity> listDatas) {
		super(context, listDatas, R.layout.patient_class_item);
	}

	@Override
	public void convert(ViewHolder holder, PatientClassEntity p) {
		holder.setText(R.id.tv_subject, p.getSubject())
				.setText(R.id.tv_adstract, p.getAdstract())
				.setText(R.id.tv_pubtime, p.getPubtime())
				.setText(R.id.tv_views, String.valueOf(p.getViews()))
				.setText(R.id.tv_patientclass_id, String.valueOf(p.getPatientclass_id()))
				.setPic(R.id.iv_cover, p.getCover());
	}
}
