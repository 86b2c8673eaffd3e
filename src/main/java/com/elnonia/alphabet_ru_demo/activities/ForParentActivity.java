/*
 * Parents' info screen. Five text views are filled from HTML string resources, and their links are
 * made tappable. One button opens a further link string in whichever app handles ACTION_VIEW for
 * it.
 */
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

public class ForParentActivity extends Activity{
	
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.for_parents_activity);
              
        // Each of the five views must exist in for_parents_activity, because the lookup result is
        // used without a null check; the five blocks repeat the same three steps.
        TextView numbersRuText = (TextView)  findViewById(R.id.numbers_ru);
        numbersRuText.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_numbers_ru)));
        // Html.fromHtml turns anchor tags into URL spans, but only LinkMovementMethod makes those
        // spans react to taps; without it the links would show but do nothing.
        numbersRuText.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView numbersEnText = (TextView)  findViewById(R.id.numbers_en);
        numbersEnText.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_numbers_en)));
        numbersEnText.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView shapesRuText = (TextView)  findViewById(R.id.shapes_ru);
        shapesRuText.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_shapes_ru)));
        shapesRuText.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView shapesEnText = (TextView)  findViewById(R.id.shapes_en);
        shapesEnText.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_shapes_en)));
        shapesEnText.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView attentText = (TextView)  findViewById(R.id.attent);
        attentText.setText(Html.fromHtml(this.getResources().getString(R.string.for_parents_app_link_attent)));
        attentText.setMovementMethod(LinkMovementMethod.getInstance());        
        
        Button lettersDemoButton = (Button) findViewById(R.id.Button01);
        lettersDemoButton.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
        	  // The URI is parsed from the resource string at click time. startActivity throws
        	  // ActivityNotFoundException if no installed app can view it.
        	  Uri lettersDemoUri = Uri.parse(getResources().getString(R.string.for_parents_app_link_letters_demo)); 
			  Intent intent = new Intent(Intent.ACTION_VIEW, lettersDemoUri);
			  startActivity(intent);
          }
        });        
    }
}
