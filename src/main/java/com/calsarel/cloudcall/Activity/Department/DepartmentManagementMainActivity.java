/*
 * A fragment, despite its name, that shows the current department's management menu with four
 * entries, each opening a separate screen. The layout is inflated once in onCreate, where the four
 * click listeners and the department title from Constants.bumenmc are set. onCreateView then just
 * hands back that view, and getInstance returns a new instance with no arguments.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.Constants;

/**
 * @description 类描述:部门管理主页
 **/
public class DepartmentManagementMainActivity extends Fragment implements View.OnClickListener {
    private View v;
    public static DepartmentManagementMainActivity getInstance() {
        return new DepartmentManagementMainActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so it can be returned later from onCreateView; the title is read
        // only here, so a later change to Constants.bumenmc shows only on a new instance.
        v = LayoutInflater.from(getActivity()).inflate(R.layout.activity_department_management_main, null);
        v.findViewById(R.id.item1).setOnClickListener(this);
        v.findViewById(R.id.item2).setOnClickListener(this);
        v.findViewById(R.id.item3).setOnClickListener(this);
        v.findViewById(R.id.item4).setOnClickListener(this);


        ((TextView)v.findViewById(R.id.tvTitle)).setText(Constants.bumenmc);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view built in onCreate rather than inflating with the given inflater and
        // container.
        return v;
    }

    @Override
    public void onClick(View v) {
        // The parameter v is the tapped view and shadows the field of the same name; item1 to
        // item4 open MemberManagementActivity, GroupManagementActivity, OnDutyPlanActivity and
        // CollaborativeDepartmentManagementActivity respectively.
        Intent intent;
        switch (v.getId()) {
            case R.id.item1:
                intent=new Intent(getActivity(), MemberManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.item2:
                intent=new Intent(getActivity(), GroupManagementActivity.class);
                startActivity(intent);
                break;
            case R.id.item3:
                intent=new Intent(getActivity(), OnDutyPlanActivity.class);
                startActivity(intent);
                break;
            case R.id.item4:
                intent=new Intent(getActivity(), CollaborativeDepartmentManagementActivity.class);
                startActivity(intent);
                break;


        }
    }

}
