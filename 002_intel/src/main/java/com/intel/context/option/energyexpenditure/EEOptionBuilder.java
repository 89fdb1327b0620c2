/*
 * Collects a user's age, gender, height and weight for energy-expenditure calculation and turns
 * them into a bundle. The setters return the builder so calls can be chained. Height and weight
 * are range-checked, while age and gender are taken from enum values. toBundle copies the four
 * current values into InternalOption, serializes it with Gson and stores the processOption result
 * under the "option" key.
 */
package com.intel.context.option.energyexpenditure;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.exception.ContextException;
import com.intel.context.option.OptionBuilder;

/**
 * 能量消耗option配置类
 */
public class EEOptionBuilder extends OptionBuilder {
    /**
     * 设置用于计算能量消耗的用户内部参数：  <br>
     * u_age:年龄  <br>
     * u_gender：性别  <br>
     * u_height:身高  <br>
     * u_weight:体重  <br>
     * 默认设置用户参数如下：  <br>
     * u_age=25(青年)		              <br>
     * u_gender=F(女)					  <br>
     * u_height=170		                  <br>
     * u_weight=60                       <br>
     */
    private int age = Age.ADULT.value;
    private int gender = Gender.FEMALE.value;
    private int height = 170;
    private int weight = 60;

    /**
     * Gson uses these public field names as the JSON keys, so renaming a field changes the key in
     * the option string. With the defaults, u_age is written as 25.
     */
    static class InternalOption {
        public int u_age;
        public int u_gender;
        public int u_height;
        public int u_weight;
    }

    public EEOptionBuilder setAge(Age age) {
        this.age = age.value;
        return this;
    }

    public EEOptionBuilder setGender(Gender sex) {
        gender = sex.value;
        return this;
    }

    /**
     * 有效范围为[0,300]
     */
    public EEOptionBuilder setHeight(int height) throws ContextException {
        // Both bounds are inclusive: 0 and 300 are accepted, while -1 or 301 throws and leaves the
        // previous height in place.
        if (height >= 0 && height <= 300) {
            this.height = height;
        } else {
            throw new ContextException("Height is out of normal range.");
        }
        return this;
    }

    /**
     * 有效范围为[0,300]
     */
    public EEOptionBuilder setWeight(int weight) throws ContextException {
        if (weight >= 0 && weight <= 300) {
            this.weight = weight;
        } else {
            throw new ContextException("Weight is out of normal range.");
        }
        return this;
    }

    @Override
    public Bundle toBundle() {
        InternalOption internalOption = new InternalOption();
        internalOption.u_age = age;
        internalOption.u_gender = gender;
        internalOption.u_height = height;
        internalOption.u_weight = weight;
        Gson gson = new Gson();
        String option = gson.toJson(internalOption);
        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(option));
        return bundle;
    }
}
