/*
 * Models app categories with names in English, Traditional Chinese and Simplified Chinese, plus a
 * display name chosen from the current API language. Two static tables are built from server data:
 * initCategoryTable(JSONObject) fills an id-keyed SparseArray that always includes a placeholder
 * at id -1, and initCategoryTable(JSONArray) fills a plain array in server order. The two
 * overloads read different key names and fill different static fields, so callers must read the
 * table that matches the overload they called.
 */
package com.nordevel.fiihome.DataStructure;

import android.util.SparseArray;

import com.nordevel.fiihome.Tools.API;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Category implements Serializable
{
    public int id;
    public String mainName;
    public String twName;
    public String enName;
    public String cnName;
    /**
     * Shared by all callers and rebuilt each time initCategoryTable(JSONObject) runs; keys are
     * category ids.
     */
    public static SparseArray<Category> list;
    /**
     * Filled by initCategoryTable(JSONArray) in the order of the input array; slots stay null if
     * that loop stops early.
     */
    public static Category[] categoryList;

    /**
     * Only this constructor sets mainName; any language other than the three listed falls back to
     * the English name.
     */
    public Category( int categoryId, String enName, String twName, String cnName )
    {
        this.id = categoryId;
        this.enName = enName;
        this.twName = twName;
        this.cnName = cnName;

        switch( API.getLanguage() )
        {
        case en_US:
            mainName = enName;
            break;
        case zh_TW:
            mainName = twName;
            break;
        case zh_CN:
            mainName = cnName;
            break;
        default:
            mainName = enName;
            break;
        }
    }

    /**
     * Placeholder stored under id -1; mainName stays null because it is not assigned here.
     */
    public Category()
    {
        this.id = -1;
        this.twName = "最新";
        this.enName = "News";
        this.cnName = "最新";
    }

    /**
     * mainName is not set here. If a key is missing, the fields read before it keep their values
     * and the rest stay null.
     */
    public Category( JSONObject categoryInfo )
    {
        try
        {
            this.id = categoryInfo.getInt( "category_id" );
            this.twName = categoryInfo.getString( "name_zh_tw" );
            this.enName = categoryInfo.getString( "name_en_us" );
            this.cnName = categoryInfo.getString( "name_zh_cn" );
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
    }


    public static void initCategoryTable( JSONObject content )
    {
        JSONArray categoryArray = null;
        try
        {
            categoryArray = content.getJSONArray( "category_list" );
        }
        catch( JSONException e )
        {
            e.printStackTrace();
            // The table then holds only the placeholder.
            categoryArray = new JSONArray();
        }

        // The length is only an initial capacity; the placeholder plus the entries may exceed it,
        // and SparseArray grows as needed.
        list = new SparseArray<Category>( categoryArray.length() );
        Category defaultCategory = new Category();
        // The placeholder goes in first, so a server entry with id -1, or any duplicate id,
        // replaces the earlier value under that key.
        list.put( defaultCategory.id, defaultCategory );

        for( int i = 0; i < categoryArray.length(); i++ )
        {
            // Each entry is caught on its own, so one bad entry is skipped and the loop continues.
            try
            {
                JSONObject categoryInfo = categoryArray.getJSONObject( i );

                Category category = new Category( categoryInfo );
                list.put( category.id, category );
            }
            catch( JSONException e )
            {
                e.printStackTrace();
            }
        }
    }

    public static void initCategoryTable( JSONArray categoryArray )
    {
        categoryList = new Category[categoryArray.length()];
        // One try wraps the whole loop, so the first bad entry stops it and leaves that slot and
        // all later slots null.
        try
        {
            for (int i = 0; i <categoryArray.length(); i++)
            {
                JSONObject categoryInfo = categoryArray.getJSONObject(i);
                int categoryId = categoryInfo.getInt("category");
                String name;
                name = categoryInfo.getString("name");
                String twName = categoryInfo.getString("chinese_name");
                String cnName = categoryInfo.getString("simplified_name");

                categoryList[i] = new Category(categoryId, name, twName, cnName);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


}
