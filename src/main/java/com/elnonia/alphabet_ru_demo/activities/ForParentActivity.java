package com.elnonia.alphabet_ru_demo.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnonia.alphabet_ru_demo.R;

/**
 * Static page of parent links. It has no surface view or redraw loop.
 */
public class ForParentActivity extends Activity{
	
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.for_parents_activity);
              
        // Html.fromHtml turns each string resource's markup into spans. LinkMovementMethod is what
        // makes its anchors clickable. Each text view below repeats this pair of calls.
        TextView t1 = (TextView)  findViewById(R.id.numbers_ru);
        t1.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_numbers_ru)));
        t1.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView t2 = (TextView)  findViewById(R.id.numbers_en);
        t2.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_numbers_en)));
        t2.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView t3 = (TextView)  findViewById(R.id.shapes_ru);
        t3.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_shapes_ru)));
        t3.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView t4 = (TextView)  findViewById(R.id.shapes_en);
        t4.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_shapes_en)));
        t4.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView t5 = (TextView)  findViewById(R.id.attent);
        t5.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_attent)));
        t5.setMovementMethod(LinkMovementMethod.getInstance());        
        
        // Opens the letters-demo link with ACTION_VIEW, so the app that handles that URI takes
        // over.
        Button b = (Button) findViewById(R.id.Button01);
        b.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View arg0)
          {
        	  Uri specialRU = Uri.parse(getResources().getString(R.string.for_parents_app_link_letters_demo)); 
			  Intent intent = new Intent(Intent.ACTION_VIEW, specialRU);
			  startActivity(intent);
          }
        });        
    }
}
