/*
 * Static queries that summarise licences for the client: counting licences per type, collecting
 * the types present (optionally only for ungenerated licences), and listing the status values in a
 * fixed order. The two query methods read through the caller's Hibernate session and return DTOs;
 * the status list needs no session.
 */
package ch.garlevan.app.GarlevanKeyring.svr.lichandlers;

import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceAvailabilityDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.svr.container.Licence;
import ch.garlevan.app.GarlevanKeyring.svr.container.LicenceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;

public class LicenceEnumerator {

	public static ArrayList<LicenceAvailabilityDto> countLicencesAvailability(
			Session session,
			boolean only_available,
			boolean add_all_line) {

		// Load all the Licences and count by type.
		java.util.List<Licence> liLicences = session.createQuery("from Licence").list();

		Map<LicenceType, LicenceAvailabilityDto> laMap = new HashMap<LicenceType, LicenceAvailabilityDto>();
		// Entries are keyed on the LicenceType object, which defines no equals or hashCode of its
		// own, so grouping is by instance. The first licence of a type only creates the entry, and
		// each later one adds 1 to its availability.
		for (Licence l: liLicences) {
			if (laMap.containsKey(l.getType())) {
				LicenceAvailabilityDto lad = laMap.get(l.getType());
				lad.setAvailability(lad.getAvailability()+1);
			} else {
				laMap.put(l.getType(), LicenceEnumerator.newLADto(l.getType().toDto()));
			}
		}

		ArrayList<LicenceAvailabilityDto> laOut = new ArrayList<LicenceAvailabilityDto>();
		// The optional "all" row comes first, with type id -1 and no counts set.
		if (add_all_line) {
			LicenceAvailabilityDto lad = new LicenceAvailabilityDto();
			LicenceTypeDto oLaType = new LicenceTypeDto();
			oLaType.setId(-1);
			lad.setLicenceType(oLaType);
			laOut.add(lad);
		}
		laOut.addAll(laMap.values());
		return laOut;
	}

	public static HashSet<LicenceTypeDto> enumLicenceTypesAvailabilty(
			Session s, 
			boolean only_not_printed) {
		Criteria cri = s.createCriteria(Licence.class);

		if (only_not_printed) {
			Licence l = new Licence();
			l.setStatus(LicenceStatus.NOT_GENERATED);
			// Query by Example leaves out null properties, identifiers and associations, so this
			// filter rests on status alone.
			cri.add(Example.create(l));
		}

		List<Licence> liList = cri.list();
		HashSet<LicenceTypeDto> hSet = new HashSet<LicenceTypeDto>();
		for (Licence l: liList) {
			LicenceType lt = l.getType();
			hSet.add(lt.toDto());
		}
		return hSet;
	}

	public static  List<LicenceStatus> enumLicenceStatuses(boolean with_unknown) {
		List<LicenceStatus> liStatus = new ArrayList<LicenceStatus>();
		// LT_UNKNOWN, when requested, is placed first; the other statuses follow in a fixed order.
		if (with_unknown) liStatus.add(LicenceStatus.LT_UNKNOWN);
		liStatus.add(LicenceStatus.NOT_GENERATED);
		liStatus.add(LicenceStatus.GENERATED);
		liStatus.add(LicenceStatus.ACTIVATED);
		liStatus.add(LicenceStatus.ERROR);
		return liStatus;
	}

	private static LicenceAvailabilityDto newLADto(LicenceTypeDto oLto) {
		LicenceAvailabilityDto l = new LicenceAvailabilityDto();
		l.setLicenceType(oLto);
		return l;
	}
}
