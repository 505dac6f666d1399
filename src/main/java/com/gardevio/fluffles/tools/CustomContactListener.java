/*
 * Watches Box2D contacts to flag hard bumps, to mark fluffles that touch spikes and to rewrite a
 * moving body's velocity after each collision. beginContact copies the non-static body's velocity
 * into fluffle_pre_velocity, and postSolve consumes it: it reflects that stored velocity on any
 * axis the solver left at zero, scaled by the other fixture's restitution, then clears it. Because
 * the normal, the velocity and fluffle_is_A are single fields, they are shared across all contacts
 * and hold whatever the latest call wrote. Callers read and reset the public bump flags
 * themselves.
 */
package com.gardevio.fluffles.tools;

import com.gardevio.fluffles.entities.BaseObject;
import com.gardevio.fluffles.entities.Fluffle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

public class CustomContactListener implements ContactListener {
	 private Boolean debug = false; //set for debugging physics issues n stuff

	 private Vector2 fluffle_pre_normal;
	 private Vector2 fluffle_pre_velocity;

	 /**
	  * Set by GetFLuffle on every callback; postSolve uses it to pick the restitution of the other
	  * fixture.
	  */
	 private Boolean fluffle_is_A = false;

	 /**
	  * Set when a strong impulse arrives while no pre-contact velocity is stored; this class never
	  * clears it.
	  */
	 public Boolean bumped_plain = false;
	 public Boolean fluffle_bumped = false;


	@Override
	public void beginContact(Contact contact) {
		// The normal is stored only for the debug logs.
		fluffle_pre_normal = contact.getWorldManifold().getNormal();
		
		Body fluffle = GetFLuffle(contact);
		if(fluffle != null){
			// A new Vector2 holds the values, so later changes to the body's velocity do not alter
			// this snapshot.
			fluffle_pre_velocity = new Vector2(fluffle.getLinearVelocity().x, fluffle.getLinearVelocity().y);
		}
		if(debug){
			LOG.d("Contact begun!" + contact.getFixtureA().getUserData() + ", " + contact.getFixtureB().getUserData() + ", normal =" + fluffle_pre_normal + " vel: " + fluffle_pre_velocity);
		}
	}

	@Override
	public void endContact(Contact contact) {
		if(debug){
			LOG.d("endContact begun!" + contact.getFixtureA().getUserData() + ", " + contact.getFixtureB().getUserData() + " vel: " + fluffle_pre_velocity);
		}
		// Run for its side effects only: it refreshes fluffle_is_A and the spike flags.
		GetFLuffle(contact);
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		
		if(debug){
			LOG.d("preSolve begun!" + contact.getFixtureA().getUserData() + ", " + contact.getFixtureB().getUserData() + ", normal =" + fluffle_pre_normal + " vel: " + fluffle_pre_velocity);
		}
		
		GetFLuffle(contact);
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
		float max_impulse = 0;

		// A manifold can have several contact points; only the strongest normal impulse counts,
		// e.g. impulses of 120 and 950 give 950, which is above 800 and sets a flag.
		float[] n_impulses = impulse.getNormalImpulses();
		for(int i=0;i<n_impulses.length;i++){
			if(n_impulses[i] > max_impulse){
				max_impulse = n_impulses[i]; //find max impulse
			}
		}
		if(max_impulse > 800){
			// The stored velocity is left over from a beginContact that found a non-static body,
			// and it is cleared only in the branch below, so it may come from an earlier contact.
			if(fluffle_pre_velocity != null){ //this gets set when collision is with a dynamic - static
				fluffle_bumped = true;
			}else{
				bumped_plain = true;
			}
		}
		
		Body fluffle = GetFLuffle(contact);
		if(debug){
			LOG.d("postSolve begun!" + contact.getFixtureA().getUserData() + ", " + contact.getFixtureB().getUserData() + " vel: " + fluffle_pre_velocity + " new vel:" + fluffle.getLinearVelocity());
		}
		
		if(fluffle != null && fluffle_pre_velocity != null){

			if(fluffle_pre_velocity != null){

				//snap tiny velocities caused by rounding errors to zero
				if(fluffle.getLinearVelocity().y < 10E-5 && fluffle.getLinearVelocity().y > -10E-5){
					// The bounds are 1e-4, so for example a y velocity of 0.00003 becomes 0, which
					// then lets the reflection below replace it.
					fluffle.setLinearVelocity(fluffle.getLinearVelocity().x, 0);
				}
				if(fluffle.getLinearVelocity().x < 10E-5 && fluffle.getLinearVelocity().x > -10E-5){
					fluffle.setLinearVelocity(0, fluffle.getLinearVelocity().y);
				}

				float restitution;
				if(fluffle_is_A){
					restitution = contact.getFixtureB().getRestitution();
				}else{
					restitution = contact.getFixtureA().getRestitution();
				}
				 
				//reflect the pre-collision velocity scaled by the other fixture's restitution
				if(fluffle.getLinearVelocity().x == 0){
					fluffle.setLinearVelocity(-fluffle_pre_velocity.x * restitution, fluffle.getLinearVelocity().y);
				}
				if(fluffle.getLinearVelocity().y == 0){
					fluffle.setLinearVelocity(fluffle.getLinearVelocity().x, -fluffle_pre_velocity.y * restitution);
				}
				LOG.d("ERROR: fluffle.getLinearVelocity().x:" + fluffle.getLinearVelocity().x + ", fluffle.getLinearVelocity().y:" + fluffle.getLinearVelocity().y + ", wall restitution: " + restitution);
				
				// If an axis is still zero after reflection, for instance because the stored
				// velocity was also zero on it, the body is fully stopped, spin included.
				if(fluffle.getLinearVelocity().x == 0 || fluffle.getLinearVelocity().y == 0){ //then there is still an error when fluffle falls to wall and slides
					fluffle.setLinearVelocity(0,0);
					fluffle.setAngularVelocity(0);
					for(int i=0;i<10;i++){
						LOG.d("ERROR: fluffle is sliding along wall for some reason!!!!");
					}
				}


				// Clearing the snapshot means the next strong impulse counts as a plain bump until
				// another beginContact stores a new one.
				fluffle_pre_velocity = null;

			}
			
			// This runs after the reflection above and overrides it, so a zero-restitution fixture
			// on either side stops both bodies, static ones included.
			if(contact.getFixtureA().getRestitution() == 0 || contact.getFixtureB().getRestitution() == 0){
				//if either is 0 then no velocity when colliding is allowed
				contact.getFixtureA().getBody().setLinearVelocity(0f, 0f);
				contact.getFixtureA().getBody().setAngularVelocity(0f);
				contact.getFixtureB().getBody().setLinearVelocity(0f, 0f);
				contact.getFixtureB().getBody().setAngularVelocity(0f);

				LOG.d("CUSTOMCONTACTLISTENER: STOPPING BOTH OBJECTS DUE TO 0 RESTITTION!!");
			}
		}
	}

	/**
	 * Returns the non-static body of the contact. If both bodies move, B wins and fluffle_is_A is
	 * false; if both are static it returns null and fluffle_is_A keeps its old value. It also
	 * marks a Fluffle as spiked when one side has type 6 and the other type 1, checked in both
	 * directions.
	 */
	private Body GetFLuffle(Contact contact){
		Boolean spike_touched = false;
		
		Body fluffle = null;
		if(contact.getFixtureA().getBody().getType() != BodyDef.BodyType.StaticBody){
			fluffle = contact.getFixtureA().getBody();
			fluffle_is_A = true;
		}
		if(contact.getFixtureB().getBody().getType() != BodyDef.BodyType.StaticBody){
			fluffle = contact.getFixtureB().getBody();
			fluffle_is_A = false;
		}

		//for spike collisions (type 6 is a spike, type 1 a fluffle)
		BaseObject objA = GetObject(contact.getFixtureA());
		BaseObject objB = GetObject(contact.getFixtureB());
		
		if(objA != null && objA.type == 6){
			spike_touched = true;
			LOG.d("Fluffle has been spiked!");

			if(objB != null && objB.type == 1){
				//fluffle touched spike
				((Fluffle)objB).spiked = true;
			}
		}
		if(objB != null && objB.type == 6){
			spike_touched = true;
			LOG.d("Fluffle has been spiked!");
			
			if(objA != null && objA.type == 1){
				//fluffle touched spike
				((Fluffle)objA).spiked = true;
			}
		}
			
		if(fluffle != null && spike_touched){
			LOG.d("Spike has been touched!!!"); 
		}
		
		return fluffle;
	}
	
	/**
	 * Only user data that is a BaseObject is returned; a fixture with no user data or other data
	 * yields null, so the spike checks skip it.
	 */
	private BaseObject GetObject(Fixture fixture){
		BaseObject base_obj = null;
		if(fixture.getUserData() != null && fixture.getUserData() instanceof BaseObject){
			base_obj = (BaseObject) fixture.getUserData();
		}
		return base_obj;
	}
}
